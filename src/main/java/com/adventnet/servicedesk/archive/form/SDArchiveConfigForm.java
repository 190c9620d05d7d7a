/*
 * Holds archive and deletion schedule settings as plain strings, each starting null and stored
 * without parsing or validation. The two duration criteria are the exception: each is kept as a
 * separate count and span. A combined setter fills them by splitting a "count_span" value, and a
 * combined getter joins them back together. The separate accessors read and write the same two
 * fields.
 */
package com.adventnet.servicedesk.archive.form;

import com.calvodex.servicedesk.mvc.ActionForm;

public class SDArchiveConfigForm extends ActionForm{
	/**
	 * Each setting is a String, so flags such as this one hold whatever text is submitted; no
	 * boolean conversion happens here.
	 */
	private String enableArchiveSchedule = null;
	public void setEnableArchiveSchedule(String enableArchiveArg)    {
		this.enableArchiveSchedule   = enableArchiveArg;
    } 
    
    public String getEnableArchiveSchedule()    {
         return this.enableArchiveSchedule;
    }

private String allowExceptionForDeletion = null;
	public String getAllowExceptionForDeletion() {
		return allowExceptionForDeletion;
	}

	public void setAllowExceptionForDeletion(String allowExceptionForDeletion) {
		this.allowExceptionForDeletion = allowExceptionForDeletion;
	}


	private String enableDeletionSchedule = null;
	
	public void setEnableDeletionSchedule(String enableArchiveDelArg)    {
		this.enableDeletionSchedule   = enableArchiveDelArg;
    } 
    
    public String getEnableDeletionSchedule()    {
         return this.enableDeletionSchedule;
    }

	private String startDateChanged = null;
	public void setStartDateChanged(String startDateChangedArg)    {
		this.startDateChanged   = startDateChangedArg;
    }
    
    public String getStartDateChanged()    {
         return this.startDateChanged;
    }

	private String allowExceptionForArchive = null;

	public void setAllowExceptionForArchive(String allowExceptionArg)    {
		this.allowExceptionForArchive   = allowExceptionArg;
    }
    
    public String getAllowExceptionForArchive()    {
         return this.allowExceptionForArchive;
    }

	// startDate
    private String startDate = null;
	/**
	 * Kept as the raw string received; any date format check is left to the code that reads it.
	 */
	public void setStartDate(String startDateArg)    {
		this.startDate   = startDateArg;
    }
    
    public String getStartDate()    {
         return this.startDate;
    }

	// interval
    private String interval = null;
	public void setInterval(String intervalArg)    {
		this.interval   = intervalArg;
    }
    
    public String getInterval()    {
         return this.interval;
    }

	// statusCriteria
    private String statusCriteria = null;
	public void setStatusCriteria(String statusCriteriaArg)    {
		this.statusCriteria   = statusCriteriaArg;
    }
    
    public String getStatusCriteria()    {
         return this.statusCriteria;
    }

	// statusCriteriaDel
    private String statusCriteriaDel = null;
	public void setStatusCriteriaDel(String statusCriteriaDelArg)    {
		this.statusCriteriaDel   = statusCriteriaDelArg;
    }
    
    public String getStatusCriteriaDel()    {
         return this.statusCriteriaDel;
    }

	// dateCriteria
    private String dateCriteria = null;
	public void setDateCriteria(String dateCriteriaArg)    {
		this.dateCriteria   = dateCriteriaArg;
    }
    
    public String getDateCriteria()    {
         return this.dateCriteria;
    }

	// dateCriteriaDel
    private String dateCriteriaDel = null;
	public void setDateCriteriaDel(String dateCriteriaDelArg)    {
		this.dateCriteriaDel   = dateCriteriaDelArg;
    }
    
    public String getDateCriteriaDel()    {
         return this.dateCriteriaDel;
    }

	/**
	 * These four fields back both the combined and the separate duration accessors, so whichever
	 * setter runs last decides the value.
	 */
	private String durationCriteria_count = null;
	private String  durationCriteria_span = null;
	private String durationCriteriaDel_count = null;
	private String durationCriteriaDel_span = null;
	
	/**
	 * Splits on underscores: "2_MONTH" gives count 2 and span MONTH, "3" gives count 3 and span
	 * YEAR, and in "5_DAY_X" the part after the second underscore is dropped. An empty string
	 * gives an empty count and span YEAR, and a null argument throws NullPointerException from
	 * split.
	 */
	public void  setDurationCriteria(String durationCriteriaArg )
	{
		String durationCriteria[] = durationCriteriaArg.split("_");
		this.durationCriteria_count = durationCriteria[0];
		if(durationCriteria.length <= 1){
			// no span given: default to years
			this.durationCriteria_span = "YEAR";
		}
		else{
			this.durationCriteria_span = durationCriteria[1];
		}
	}
	/**
	 * Joins with an underscore, so after setDurationCriteria("4") it returns "4_YEAR". Unset
	 * fields print as null, giving "null_null".
	 */
	public String  getDurationCriteria(){
		return this.durationCriteria_count + "_"+ this.durationCriteria_span ;
	}
	
	public String  getDurationCriteria_count()    {
         return this.durationCriteria_count;
    }
	public String  getDurationCriteria_span()    {
         return this.durationCriteria_span;
    }


	/**
	 * Unlike the combined setters, the separate setters apply no YEAR default, so span can stay
	 * null.
	 */
	public void  setDurationCriteria_count(String durationCriteria_count)
	{
		this.durationCriteria_count = durationCriteria_count;
	}
	public void  setDurationCriteria_span(String durationCriteria_span)
	{
		this.durationCriteria_span = durationCriteria_span;
	}
	
	public void  setDurationCriteriaDel_count(String durationCriteriaDel_count)
	{
		this.durationCriteriaDel_count = durationCriteriaDel_count;
	}
	public void  setDurationCriteriaDel_span(String durationCriteriaDel_span)
	{
		this.durationCriteriaDel_span = durationCriteriaDel_span;
	}
	
	public String  getDurationCriteriaDel_count()    {
         return this.durationCriteriaDel_count;
    }
	
	public String  getDurationCriteriaDel_span()    {
         return this.durationCriteriaDel_span;
    }
	
	/**
	 * Applies the same parsing and YEAR default as setDurationCriteria to the deletion fields, so
	 * "6" gives count 6 and span YEAR.
	 */
	public void  setDurationCriteriaDel(String durationCriteriaDelArg )
	{
		String durationCriteriaDel[] = durationCriteriaDelArg.split("_");
		this.durationCriteriaDel_count = durationCriteriaDel[0];
		if(durationCriteriaDel.length <= 1){
			// no span given: default to years
			this.durationCriteriaDel_span = "YEAR";
		}
		else{
			this.durationCriteriaDel_span = durationCriteriaDel[1];
		}
	}
	/**
	 * Returns "count_span" for deletion, with unset fields printed as "null".
	 */
	public String  getDurationCriteriaDel(){
		return this.durationCriteriaDel_count + "_"+ this.durationCriteriaDel_span ;
	}

	// save
    private String save = null;
	public void setSave(String saveArg)    {
		this.save   = saveArg;
    }

    public String getSave()    {
         return this.save;
    } 

	// hrs
    private String hrs = null;
	/**
	 * hrs and mins are raw strings with no range check, so values such as "25" or "-1" are stored
	 * unchanged.
	 */
	public void setHrs(String hours)    {
		this.hrs   = hours;
    }
    
    public String getHrs()    {
         return this.hrs;
    }

	// mins
    private String mins = null;
	public void setMins(String minutes)    {
		this.mins   = minutes;
    }
    
    public String getMins()    {
         return this.mins;
    }

    // nextArchiveTime
    private String nextArchiveTime = null;
	public void setNextArchiveTime(String nextArchiveTimeArg)    {
		this.nextArchiveTime   = nextArchiveTimeArg;
    }
    
    public String getNextArchiveTime()    {
         return this.nextArchiveTime;
    }
}
