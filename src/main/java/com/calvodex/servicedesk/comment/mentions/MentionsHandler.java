package com.calvodex.servicedesk.comment.mentions;

import java.util.List;
import java.util.Map;

/**
 * The @mentions in the comments of one module's records. The maps are request parameters
 * (String[] values): moduleid, the record's id, and searchterm.
 */
public interface MentionsHandler
{
    /** The users who may be mentioned on the record, matching the search term. */
    List loadUsersList(Map pMap) throws Exception;

    /** The localized owner placeholders that apply to the record. */
    List loadPlaceholders(Map pMap) throws Exception;

    /** The comment with its placeholders replaced; their users are added to mentions. */
    String parsePlaceholders(String entity, Long entityId, String comment, List<Long> mentions, List placeholder) throws Exception;

    /** The mentioned users (ids) who cannot see the record and so will not be notified. */
    List<String> getRejectedUsersList(String entity, Long entityId, Long parentId, List<Long> mentions) throws Exception;
}
