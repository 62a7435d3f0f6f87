/*
 * Gson request body for creating a profile, filled from a Profile. The constructor rejects a
 * profile without a temporary token. It copies the names, document data and nationality, formats
 * the birthday as ISO 8601, and turns the gender into one letter. Fields that the profile leaves
 * null stay null.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Request used for Create Profile
class CreateProfileRequest {
    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("document_type")
    private String documentType;

    @Expose
    @SerializedName("document_number")
    private String documentNumber;

    @Expose
    @SerializedName("document_nationality")
    private Nationality nationality;

    @Expose
    @SerializedName("temporary_token")
    private String temporaryToken;

    @Expose
    private String birthday;

    @Expose
    private String gender;

    public CreateProfileRequest(final Profile profile) {
        // Checked before any copying, so a failed check builds no partial request.
        if (profile.temporaryToken() == null)
            throw new IllegalArgumentException("Temporary Token can't be null when creating profile");

        this.firstName = profile.firstName;
        this.lastName = profile.lastName;
        // documentType must be non-null here, or getId throws a NullPointerException.
        this.documentType = profile.documentType.getId();
        this.documentNumber = profile.documentNumber;
        this.nationality = profile.documentNationality;
        this.temporaryToken = profile.temporaryToken();
        if (profile.birthday != null)
            this.birthday = profile.birthday.asISO8601();
        if (profile.gender != null) {
            // MALE becomes "M", FEMALE becomes "F" and OTHER becomes "O"; a null gender skips the
            // switch and leaves the field null.
            switch (profile.gender) {
                case MALE: this.gender = "M"; break;
                case FEMALE: this.gender = "F"; break;
                case OTHER: this.gender = "O"; break;
            }
        }
    }
}
