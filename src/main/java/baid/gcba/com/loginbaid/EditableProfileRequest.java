/*
 * Request body for updating the editable profile, with the same JSON keys as EditableProfile
 * except that nationality is a plain string, locality and region are Integer values, and there is
 * no identifier. toString turns it into JSON.
 */
package baid.gcba.com.loginbaid;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditableProfileRequest {
    /**
     * Serialized under the key nationality as a bare string value.
     */
    @Expose
    public String nationality;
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
     * Integer rather than int, so an unset locality or region stays null instead of becoming 0 and
     * is left out of toString's JSON.
     */
    @Nullable
    @Expose
    public Integer locality;
    @Nullable
    @Expose
    public Integer region;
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

    /**
     * Leaves every field null; only the fields set afterwards are written by toString, since
     * default Gson omits nulls.
     */
    public EditableProfileRequest() {
    }

    /**
     * Copies each argument unchanged; nothing is validated.
     */
    public EditableProfileRequest(String nationality, String phoneArea, String phoneCode, String phone, String cellphoneArea,
                                  String cellphoneCode, String cellphone, Integer locality, Integer region,
                                  String postalCode, String streetAddress, String floor, String department,
                                  String otherEmail, String urlAvatar, String commune) {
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
    }

    @Override
    public String toString() {
        // Default Gson writes every non-null field regardless of @Expose; a JsonParseException
        // yields null.
        try {
            Gson g = new Gson();
            return g.toJson(this);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
