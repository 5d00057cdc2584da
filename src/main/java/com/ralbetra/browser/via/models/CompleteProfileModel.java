/*
 * Holds an account id, an ActiveStudy, a float mapping version and a nested profile, exposed only
 * through getters. Nothing here assigns the fields, so a plain new instance has null objects and a
 * zero version.
 */
package com.ralbetra.browser.via.models;

import com.ralbetra.browser.data.GetProfileResponse;

import java.io.Serializable;

public class CompleteProfileModel implements Serializable {

    private String accountId;
    private ActiveStudy activeStudy;
    private float mappingVersion;
    private GetProfileResponse.Profile profile;

    public String getAccountId() {
        return accountId;
    }

    public ActiveStudy getActiveStudy() {
        return activeStudy;
    }

    public float getMappingVersion() {
        return mappingVersion;
    }

    public GetProfileResponse.Profile getProfile() {
        return profile;
    }

}
