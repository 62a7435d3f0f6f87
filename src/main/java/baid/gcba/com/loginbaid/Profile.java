package baid.gcba.com.loginbaid;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile as stored on the device and as the server sends it inside NestedProfile.
 * The JSON names are the server's, as in ExtendedProfile.
 */
public class Profile {

    /**
     * Gson maps these by name, so the server's one-letter codes ("M", "F", "O") read as null.
     * CreateProfileRequest turns them into letters when sending.
     */
    public enum Gender {
        MALE, FEMALE, OTHER
    }

    @Expose
    private String token;
    @Expose
    @SerializedName("temporary_token")
    private String temporaryToken;

    @Expose
    public int id;
    @Expose
    @SerializedName("first_name")
    public String firstName;
    @Expose
    @SerializedName("last_name")
    public String lastName;
    @Expose
    @SerializedName("document_type")
    public DocumentType documentType;
    @Expose
    @SerializedName("document_number")
    public String documentNumber;
    @Expose
    @SerializedName("document_nationality")
    public Nationality documentNationality;
    @Expose
    @SerializedName("nationality")
    public Nationality nationality;
    @Expose
    public Gender gender;
    @Expose
    public Date birthday;
    @Expose
    @SerializedName("email")
    public String email;

    // Editable fields, filled from the stored EditableProfile by BAIdSdk.getProfile.
    @Expose
    @SerializedName("area_code_phone")
    private String phoneArea;
    @Expose
    @SerializedName("code_phone")
    private String phoneCode;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("area_code_cellphone")
    private String cellphoneArea;
    @Expose
    @SerializedName("code_cellphone")
    private String cellphoneCode;
    @Expose
    @SerializedName("cellphone")
    private String cellphone;
    @Expose
    @SerializedName("locality")
    private String locality;
    @Expose
    @SerializedName("region")
    private String region;
    @Expose
    @SerializedName("street_address")
    private String streetAddress;
    @Expose
    @SerializedName("floor")
    private String floor;
    @Expose
    @SerializedName("department")
    private String department;
    @Expose
    @SerializedName("other_email")
    private String otherEmail;
    @Expose
    @SerializedName("avatar")
    private String urlAvatar;
    @Expose
    @SerializedName("commune")
    private String commune;
    @Expose
    @SerializedName("identifier")
    private String identifier;

    /**
     * Used by ExtendedProfile.getProfile, which passes the tokens as the server sent them.
     */
    public Profile(int id, String firstName, String lastName, DocumentType documentType,
                   String documentNumber, Nationality documentNationality, Nationality nationality,
                   Gender gender, Date birthday, String email, String token, String temporaryToken) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.documentType = documentType;
        this.documentNumber = documentNumber;
        this.documentNationality = documentNationality;
        this.nationality = nationality;
        this.gender = gender;
        this.birthday = birthday;
        this.email = email;
        this.token = token;
        this.temporaryToken = temporaryToken;
    }

    /**
     * A profile about to be created on the server: id 0, no tokens (set the temporary token with
     * setTemporaryToken). The nationality given is the document's one.
     */
    public Profile(String firstName, String lastName, DocumentType documentType, String documentNumber,
                   Nationality documentNationality, Gender gender, Date birthday) {
        this(0, firstName, lastName, documentType, documentNumber, documentNationality, null,
                gender, birthday, null, null, null);
    }

    /**
     * Same rule as ExtendedProfile: an access token and no pending temporary token.
     */
    public boolean isComplete() {
        return temporaryToken == null && token != null;
    }

    public String accessToken() {
        return token;
    }

    public String temporaryToken() {
        return temporaryToken;
    }

    public void setAccessToken(String t) {
        token = t;
    }

    public void setTemporaryToken(String t) {
        temporaryToken = t;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setPhoneArea(String phoneArea) {
        this.phoneArea = phoneArea;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCellphoneArea(String cellphoneArea) {
        this.cellphoneArea = cellphoneArea;
    }

    public void setCellphoneCode(String cellphoneCode) {
        this.cellphoneCode = cellphoneCode;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setOtherEmail(String otherEmail) {
        this.otherEmail = otherEmail;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Creates a JSON representation of this object, tokens included, with the server's names.
     *
     * @return the JSON, or null if it can't be built.
     */
    @Override
    public String toString() {
        // As in ExtendedProfile: plain Gson, every non-null field, birthday field by field and
        // gender by its enum name.
        try {
            return new Gson().toJson(this);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
