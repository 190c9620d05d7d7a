package com.calvodex.servicedesk.comment.mentions;

import java.util.List;
import java.util.Map;

/** The @mentions in the comments of one module's records; the maps are request parameters (moduleid, searchterm). */
public interface MentionsHandler
{
    List loadUsersList(Map pMap) throws Exception;

    List loadPlaceholders(Map pMap) throws Exception;

    String parsePlaceholders(String entity, Long entityId, String comment, List<Long> mentions, List placeholder) throws Exception;

    List<String> getRejectedUsersList(String entity, Long entityId, Long parentId, List<Long> mentions) throws Exception;
}
