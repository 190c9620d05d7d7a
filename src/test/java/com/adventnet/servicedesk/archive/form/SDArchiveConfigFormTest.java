/*
 * Checks how the archive form joins and splits its duration strings: a count and a span are joined
 * with an underscore, a string with no underscore gets the span YEAR, and anything after a second
 * underscore is dropped.
 */
package com.adventnet.servicedesk.archive.form;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SDArchiveConfigFormTest
{
    @Test
    void durationCriteriaSplitIntoCountAndSpan() {
        SDArchiveConfigForm form = new SDArchiveConfigForm();
        // A fresh form has neither part set, so both parts are concatenated as the text null.
        assertEquals("null_null", form.getDurationCriteria());
        form.setDurationCriteria("2_MONTH");
        assertEquals("2", form.getDurationCriteria_count());
        assertEquals("MONTH", form.getDurationCriteria_span());
        form.setDurationCriteria("3");
        assertEquals("3_YEAR", form.getDurationCriteria());
        form.setDurationCriteria("1_A_B");
        assertEquals("1_A", form.getDurationCriteria());
        form.setDurationCriteriaDel("6");
        assertEquals("6", form.getDurationCriteriaDel_count());
        assertEquals("YEAR", form.getDurationCriteriaDel_span());
        form.setDurationCriteriaDel_span(null);
        assertEquals("6_null", form.getDurationCriteriaDel());
        // Splitting a null string throws instead of clearing both parts.
        assertThrows(NullPointerException.class, () -> form.setDurationCriteria(null));
    }
}
