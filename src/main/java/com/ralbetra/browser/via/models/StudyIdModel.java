/*
 * Serializable pair of a study id and an optional participant id. The one-argument constructor
 * leaves participantId null. There are no accessors, so the values are read only through
 * serialization or reflection.
 */
package com.ralbetra.browser.via.models;

import java.io.Serializable;

public class StudyIdModel implements Serializable {

    private String studyId;
    private String participantId;

    public StudyIdModel(String studyId) {
        this.studyId = studyId;
    }

    public StudyIdModel(String studyId, String participantId) {
        this.studyId = studyId;
        this.participantId = participantId;
    }

}
