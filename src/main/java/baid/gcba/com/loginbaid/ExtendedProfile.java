/*
 * Models the full user profile read from JSON, including an access token and a temporary token,
 * and derives the narrower Profile and EditableProfile objects from it. Gson fills the annotated
 * fields by their serialized names; the two constructors set the data fields but never the tokens
 * or identifier, which come from JSON or the setters. isComplete, accessToken and the token
 * setters all work on the same two private token fields, and getProfile maps the one-letter gender
 * to Profile.Gender.
 */
package baid.gcba.com.loginbaid;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtendedProfile {
    /**
     * Read through accessToken and written through setAccessToken; isComplete needs it non-null.
     */
    @Nullable
    @Expose
    private String token;
    @Nullable
    @Expose
    @SerializedName("temporary_token")
    private String temporaryToken;

    /**
     * Becomes 0 when the constructor without an id is used.
     */
    @Expose
    public int id;
    @Expose
    @Nullable
    @SerializedName("first_name")
    public String firstName;
    @Expose
    @Nullable
    @SerializedName("last_name")
    public String lastName;
    @Expose
    @SerializedName("document_type")
    public DocumentType documentType;
    @Expose
    @Nullable
    @SerializedName("document_number")
    public String documentNumber;
    @Expose
    @SerializedName("nationality")
    public Nationality nationality;
    @Expose
    @Nullable
    public String gender;
    /**
     * The package's own Date type; toString's plain Gson has no adapter registered, so it writes
     * this by reflection over Date's fields rather than as an ISO 8601 string.
     */
    @Expose
    @Nullable
    public Date birthday;
    @Expose
    @SerializedName("code_cellphone")
    public String codeCellphone;
    @Expose
    @SerializedName("street_address")
    public String streetAddress;
    @Expose
    @SerializedName("avatar")
    public String urlAvatar;
    @Expose
    @SerializedName("cellphone")
    public String cellphone;
    @Expose
    @SerializedName("area_code_cellphone")
    public String areaCodeCellphone;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("floor")
    public String floor;
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("code_phone")
    public String codePhone;
    @Expose
    @SerializedName("locality")
    public String locality;
    @Expose
    @SerializedName("postal_code")
    public String postalCode;
    @Expose
    @SerializedName("area_code_phone")
    public String areaCodePhone;
    @Expose
    @SerializedName("department")
    public String department;
    @Expose
    @SerializedName("other_email")
    public String otherEmail;
    @Expose
    @SerializedName("commune")
    public String commune;
    @Expose
    @SerializedName("region")
    public String region;
    /**
     * Kept apart from nationality; getProfile passes documentNationality before nationality.
     */
    @Expose
    @SerializedName("document_nationality")
    public Nationality documentNationality;
    @Expose
    @SerializedName("identifier")
    public String identifier;

    /**
     * Creates a JSON representation of this object.
     *
     * @return the JSON, or null if it can't be built.
     */
    @Override
    public String toString() {
        // A default Gson ignores @Expose, so both tokens appear in the output when set, while null
        // fields are left out; a JsonParseException gives null.
        try {
            Gson g = new Gson();
            return g.toJson(this);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Examples: token set and temporaryToken null gives true; both set gives false; token null
     * gives false whatever temporaryToken holds.
     */
    public boolean isComplete() {
        return temporaryToken == null && token != null;
    }

    /**
     * No null checks: a missing last name yields the first name followed by a space and the text
     * null.
     */
    public String getNames() {
        return firstName + " " + lastName;
    }

    public String accessToken() {
        return token;
    }

    public String temporaryToken() {
        return temporaryToken;
    }

    /**
     * A non-null value makes isComplete false regardless of the access token.
     */
    public void setTemporaryToken(String t) {
        temporaryToken = t;
    }

    public void setAccessToken(String t) {
        token = t;
    }

    /**
     * Gender goes through getGender, so an unknown letter becomes null; both tokens are passed as
     * they stand.
     */
    public Profile getProfile() {
        return new Profile(id, firstName, lastName, documentType, documentNumber, documentNationality, nationality, getGender(), birthday, email, token, temporaryToken);
    }

    /**
     * Matches the exact, case-sensitive strings F, M and O to FEMALE, MALE and OTHER; null, a
     * lowercase f or any other text yields null. The three checks are separate ifs, but the
     * strings differ, so at most one can match.
     */
    private Profile.Gender getGender() {
        Profile.Gender g = null;
        if (gender != null) {
            if (gender.equals("F")) {
                g = Profile.Gender.FEMALE;
            }
            if (gender.equals("M")) {
                g = Profile.Gender.MALE;
            }
            if (gender.equals("O")) {
                g = Profile.Gender.OTHER;
            }
        }
        return g;
    }


    /**
     * Copies the contact, address, avatar, commune and identifier fields; names, document data,
     * gender, birthday, email and tokens are left out.
     */
    public EditableProfile getEditableProfile() {
        return new EditableProfile(nationality, areaCodePhone, codePhone, phone, areaCodeCellphone, codeCellphone, cellphone,
                locality, region, postalCode, streetAddress, floor, department, otherEmail, urlAvatar, commune, identifier);
    }

    /**
     * Delegates to the full constructor with id 0; the remaining parameters keep the same order.
     */
    public ExtendedProfile(String first_name, String last_name,
                           DocumentType document_type, String document_number,
                           Nationality nationality, String gender, Date birthday,
                           String code_cellphone, String street_address, String avatar,
                           String cellphone, String area_code_cellphone, String email,
                           String floor, String phone, String code_phone, String locality,
                           String postal_code, String area_code_phone, String department,
                           String other_email, String commune, String region,
                           Nationality document_nationality) {
        this(
                0,
                first_name, last_name,
                document_type, document_number,
                nationality, gender, birthday,
                code_cellphone, street_address, avatar,
                cellphone, area_code_cellphone, email,
                floor, phone, code_phone, locality,
                postal_code, area_code_phone, department,
                other_email, commune, region,
                document_nationality
        );
    }

    /**
     * Sets every field except token, temporaryToken and identifier, which stay null.
     */
    public ExtendedProfile(int id, String first_name, String last_name,
                           DocumentType document_type, String document_number,
                           Nationality nationality, String gender, Date birthday,
                           String code_cellphone, String street_address, String avatar,
                           String cellphone, String area_code_cellphone, String email,
                           String floor, String phone, String code_phone, String locality,
                           String postal_code, String area_code_phone, String department,
                           String other_email, String commune, String region,
                           Nationality document_nationality) {
        this.id = id;
        this.firstName = first_name;
        this.lastName = last_name;
        this.documentType = document_type;
        this.documentNumber = document_number;
        this.nationality = nationality;
        this.gender = gender;
        this.birthday = birthday;
        this.codeCellphone = code_cellphone;
        this.streetAddress = street_address;
        this.urlAvatar = avatar;
        this.cellphone = cellphone;
        this.areaCodeCellphone = area_code_cellphone;
        this.email = email;
        this.floor = floor;
        this.phone = phone;
        this.codePhone = code_phone;
        this.locality = locality;
        this.postalCode = postal_code;
        this.areaCodePhone = area_code_phone;
        this.department = department;
        this.otherEmail = other_email;
        this.commune = commune;
        this.region = region;
        this.documentNationality = document_nationality;
    }
}
