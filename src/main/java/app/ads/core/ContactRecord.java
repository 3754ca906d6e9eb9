/*
 * Mutable holder that loaders fill field by field and ContactFormatter.fields reads. A
 * single-valued field may stay null, meaning absent, while the list fields start empty so readers
 * can loop over them without null checks.
 */
package app.ads.core;

import java.util.ArrayList;

/**
 * Everything that is exported of one contact, as the loaders fill it.
 */
public class ContactRecord {
    public boolean sim;
    public String displayName;
    public String prefix;
    public String givenName;
    public String middleName;
    public String familyName;
    public String suffix;
    public String photoName;
    public Phones phones = new Phones();
    public ArrayList<Email> emails = new ArrayList<>();
    public Address homeAddress;
    public Address workAddress;
    public Address otherAddress;
    public ArrayList<Address> extraAddresses = new ArrayList<>();
    public Organization workOrganization;
    public ArrayList<Organization> organizations = new ArrayList<>();
    public ArrayList<String> websites = new ArrayList<>();
    public String birthday;
    public String anniversary;
    /**
     * eventDates and eventLabels are read in pairs by index, so they must grow together.
     */
    public ArrayList<String> eventDates = new ArrayList<>();
    public ArrayList<String> eventLabels = new ArrayList<>();
    public String note;

    public ContactRecord(boolean sim) {
        this.sim = sim;
    }

    public static class Phones {
        public String assistant, callback, car, companyMain, homeFax, workFax, home, secondHome, isdn, main,
                mms, mobile, other, otherFax, pager, radio, telex, ttyTdd, work, workMobile, workPager;
        /**
         * These parallel lists hold the numbers that have no fixed field; a null label means the
         * number is exported without one.
         */
        public ArrayList<String> labels = new ArrayList<>();
        public ArrayList<String> numbers = new ArrayList<>();
    }

    public static class Email {
        public String address;
        public String displayName;
        public int type;
        public String label;
    }

    public static class Address {
        /**
         * When formatted is set it is used, and the separate parts are ignored.
         */
        public String formatted, street, poBox, neighborhood, city, region, postcode, country;
    }

    public static class Organization {
        public String company, title, department, jobDescription, officeLocation;
    }
}
