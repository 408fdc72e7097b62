package com.evrizo.mobile.android.rx.services.contacts.model;

import com.evrizo.mobile.android.contacts.VcardContact;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A contact's vCard as the server sends it: {"Description": {"N", "FN", "EMAIL", "ORG", "ADR", "TEL", "field"}}.
 */
public class VcardDTO implements Parcelable {
    @SerializedName("Description")
    private Description description;

    public Description getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Travels as its JSON text. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<VcardDTO> CREATOR = new Creator<VcardDTO>() {
        @Override
        public VcardDTO createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), VcardDTO.class);
        }

        @Override
        public VcardDTO[] newArray(int size) {
            return new VcardDTO[size];
        }
    };

    /** Fills this vCard from a contact of the phone's own address book. */
    public void loadFromContact(VcardContact contact) {
        description = new Description();
        description.formattedName = ((contact.firstName == null ? "" : contact.firstName) + " " + (contact.lastName == null ? "" : contact.lastName)).trim();
        description.n = new Description.Name();
        description.n.given = contact.firstName;
        description.n.family = contact.lastName;
        if (contact.email != null) {
            description.email = new Description.Email();
            description.email.value = contact.email;
        }
        if (contact.company != null) {
            description.org = new Description.Org();
            description.org.organization = contact.company;
        }
        description.tels = new ArrayList<>();
        for (JSONObject number : contact.phoneNumbers) {
            Description.Tel tel = new Description.Tel();
            tel.number = number.optString("phoneNumber");
            String type = number.optString("type").toLowerCase();
            tel.type = new JsonPrimitive("mobile".equals(type) ? "cell" : type);
            description.tels.add(tel);
        }
    }

    public static class Description {
        @SerializedName("FN")
        private String formattedName;
        @SerializedName("N")
        private Name n;
        @SerializedName("EMAIL")
        private Email email;
        @SerializedName("ORG")
        private Org org;
        @SerializedName("ADR")
        private Adr adr;
        @SerializedName("TEL")
        private List<Tel> tels;
        @SerializedName("field")
        private List<Field> fields;

        public String getFormattedName() {
            return formattedName;
        }

        public Name getN() {
            return n;
        }

        public Email getEmail() {
            return email;
        }

        public Org getOrg() {
            return org;
        }

        public Adr getAdr() {
            return adr;
        }

        public List<Tel> getTels() {
            return tels != null ? tels : new ArrayList<Tel>();
        }

        public List<Field> getFields() {
            return fields != null ? fields : new ArrayList<Field>();
        }

        /** The kinds of a number or address, read from its "type" (text, or resources ending in #work, #home, ...). */
        public static class Type {
            private final String text;

            Type(JsonElement type) {
                text = type == null ? "" : type.toString().toLowerCase();
            }

            boolean has(String kind) {
                return text.contains("#" + kind) || text.contains("\"" + kind + "\"");
            }

            public boolean isWork() {
                return has("work");
            }

            public boolean isHome() {
                return has("home");
            }
        }

        public static class Name {
            @SerializedName("Prefix")
            private String prefix;
            @SerializedName("Given")
            private String given;
            @SerializedName("Other")
            private String middle;
            @SerializedName("Family")
            private String family;

            public String getPrefix() {
                return prefix;
            }

            public String getGiven() {
                return given;
            }

            public String getMiddle() {
                return middle;
            }

            public String getFamily() {
                return family;
            }
        }

        public static class Email {
            @SerializedName("value")
            private String value;
            @SerializedName("type")
            private JsonElement type;

            public String getNumber() {
                return value;
            }

            public String getAddress() {
                return value;
            }

            public Type getType() {
                return new Type(type);
            }
        }

        public static class Adr {
            @SerializedName("Street")
            private String street;
            @SerializedName("Locality")
            private String locality;
            @SerializedName("Region")
            private String region;
            @SerializedName("Pcode")
            private String postalCode;
            @SerializedName("Country")
            private String country;

            public String getStreet() {
                return street;
            }

            public String getLocality() {
                return locality;
            }

            public String getRegion() {
                return region;
            }

            public String getPostalCode() {
                return postalCode;
            }

            public String getCountry() {
                return country;
            }
        }

        public static class Org {
            @SerializedName("Orgname")
            private String organization;
            @SerializedName("Orgunit")
            private String displayName;

            public String getOrganization() {
                return organization;
            }

            public String getDisplayName() {
                return displayName;
            }
        }

        public static class Tel {
            @SerializedName("value")
            private String number;
            @SerializedName("type")
            private JsonElement type;

            public String getNumber() {
                return number;
            }

            private Type type() {
                return new Type(type);
            }

            public boolean isCell() {
                return type().has("cell");
            }

            public boolean isWork() {
                return type().has("work");
            }

            public boolean isHome() {
                return type().has("home");
            }

            public boolean isFax() {
                return type().has("fax");
            }

            public boolean hasMobileType() {
                return isCell();
            }

            public boolean hasWorkType() {
                return isWork();
            }

            public boolean hasHomeType() {
                return isHome();
            }

            public boolean hasFaxType() {
                return isFax();
            }

            /** The kinds joined with commas, e.g. "work,voice". */
            public String joinTypes() {
                StringBuilder out = new StringBuilder();
                for (String kind : new String[]{"work", "home", "cell", "voice", "fax", "pager", "pref"}) {
                    if (type().has(kind)) out.append(out.length() > 0 ? "," : "").append(kind);
                }
                return out.toString();
            }
        }

        public static class Field {
            @SerializedName("id")
            private String key;
            @SerializedName("value")
            private String name;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }
        }
    }
}
