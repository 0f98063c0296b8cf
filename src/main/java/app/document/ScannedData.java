package app.document;

/**
 * What a driver's licence scan gives: the holder's name, birth date, address, licence number and
 * expiry. Dates of birth are kept as text parts; the expiry is in epoch milliseconds, 0 when none.
 */
public class ScannedData {
    public String version;
    public String firstName;
    public String middleName;
    public String lastName;
    public String birthYear;
    public String birthMonth;
    public String birthDay;
    public long expirationDate;
    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String zipcode;
    public String licenseNumber;
}
