/*
 * Holds the profile fields a user can edit: nationality, phone and cellphone each split into area
 * code, code and number, address parts, a second email, avatar URL, commune and identifier.
 * ExtendedProfile.getEditableProfile builds one from its own fields, and toString renders it as
 * JSON using the SerializedName keys.
 */
package baid.gcba.com.loginbaid;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditableProfile {
    /**
     * Without SerializedName, nationality, locality and region use their field names as JSON keys,
     * and nationality is written as a nested object.
     */
    @Expose
    public Nationality nationality;
    @Expose
    @SerializedName("area_code_phone")
    public String phoneArea;
    @Expose
    @SerializedName("code_phone")
    public String phoneCode;
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("area_code_cellphone")
    public String cellphoneArea;
    @Expose
    @SerializedName("code_cellphone")
    public String cellphoneCode;
    @Expose
    @SerializedName("cellphone")
    public String cellphone;
    /**
     * Nullable only documents that locality and region may be absent; nothing here enforces it.
     */
    @Nullable
    @Expose
    public String locality;
    @Nullable
    @Expose
    public String region;
    @Expose
    @SerializedName("postal_code")
    public String postalCode;
    @Expose
    @SerializedName("street_address")
    public String streetAddress;
    @Expose
    @SerializedName("floor")
    public String floor;
    @Expose
    @SerializedName("department")
    public String department;
    @Expose
    @SerializedName("other_email")
    public String otherEmail;
    @Expose
    @SerializedName("avatar")
    public String urlAvatar;
    @Expose
    @SerializedName("commune")
    public String commune;
    @Expose
    @SerializedName("identifier")
    public String identifier;

    /**
     * Stores each argument as given, with no checks, so any field may be null.
     */
    public EditableProfile(Nationality nationality, String phoneArea, String phoneCode, String phone, String cellphoneArea,
                           String cellphoneCode, String cellphone, String locality, String region,
                           String postalCode, String streetAddress, String floor, String department,
                           String otherEmail, String urlAvatar, String commune, String identifier) {
        this.nationality = nationality;
        this.phoneArea = phoneArea;
        this.phoneCode = phoneCode;
        this.phone = phone;
        this.cellphoneArea = cellphoneArea;
        this.cellphoneCode = cellphoneCode;
        this.cellphone = cellphone;
        this.locality = locality;
        this.region = region;
        this.postalCode = postalCode;
        this.streetAddress = streetAddress;
        this.floor = floor;
        this.department = department;
        this.otherEmail = otherEmail;
        this.urlAvatar = urlAvatar;
        this.commune = commune;
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        // A default Gson ignores @Expose and writes every non-null field, skipping null ones; if
        // it throws JsonParseException the method returns null instead of text.
        try {
            Gson g = new Gson();
            return g.toJson(this);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
