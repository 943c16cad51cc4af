/*
 * Holds one user's profile as mutable fields. Callers fill it through the constructor and typed
 * getters and setters, or through string keys. The core fields have named accessors: id, user
 * name, city, ethnicity, blood type, height, weight, interest, default album, chat user name, join
 * stamp and URL. Names, location, education, work, description, the profile and chat album ids,
 * the verification flags and the paired "_visible" strings are reached only by getFieldByKey and
 * setFieldByKey. The URL field is shared by both routes, so setURL and the "profile_photo_url" key
 * change the same value. Values are stored as given, with no checks.
 */
package com.ixnevan.module;

public class UserProfile {

    private String _profileId;
    private String _userName;
    /**
     * This is a primitive int, so it reads 0 until it is set when the no-argument constructor is
     * used.
     */
    private int _cityId;
    private String _ethnicity;
    private String _bloodType;
    private String _height;
    private String _weight;
    private String _interest;
    private String _defaultAlbumId;
    private String _xmppUserName;
    /**
     * This is kept as the raw string passed to setJoinStamp, with no parsing or format check.
     */
    private String _join_stamp;
    private String _firstName;
    /**
     * Each "_visible" field is the string partner of the field declared just before it. It is
     * reached only through the key methods, under that field's key plus "_visible".
     */
    private String _firstNameVisible;
    private String _lastName;
    private String _lastNameVisible;
    private String _customLocation;
    private String _customLocationVisible;
    private String _education;
    private String _educationVisible;
    private String _occupation;
    private String _occupationVisible;
    private String _employer;
    private String _employerVisible;
    private String _professionTitle;
    private String _professionTitleVisible;
    private String _generalDescription;
    private String _generalDescriptionVisible;
    /**
     * These album ids and the verification flags below are separate from _defaultAlbumId and have
     * no typed accessors, only keys.
     */
    private String _profileAlbumId;
    private String _chatAlbumId;
    private String _cellphoneVerified;
    private String _emailVerified;
    private String _professionVerified;
    private String _officialIdVerified;
    private String _facebookVerified;
    private String _linkedinVerified;
    private String _googlePlusVerified;
    /**
     * This field is read and written both by getURL/setURL and by the "profile_photo_url" key.
     */
    private String _profileURL;

    /**
     * Leaves every String field null and _cityId at 0, to be filled through the setters or
     * setFieldByKey.
     */
    public UserProfile() {}

    /**
     * Sets only the ten core fields. The join stamp, URL and all key-based fields stay null until
     * they are set separately.
     */
    public UserProfile(String id, String userName, int city_id, String ethnicity, String bloodType, String height, String weight, String interest, String albumId, String xmppUserNme)
    {
        _profileId = id;
        _userName = userName;
        _cityId = city_id;
        _ethnicity = ethnicity;
        _bloodType = bloodType;
        _height = height;
        _weight = weight;
        _interest = interest;
        _defaultAlbumId = albumId;
        _xmppUserName = xmppUserNme;
    }

    public String getProfileId() {
        return _profileId;
    }
    public void setProfileId(String profileId) {
        _profileId = profileId;
    }

    public String getUserName() {
        return _userName;
    }
    public void setUserName(String userName) {
        _userName = userName;
    }

    public int getCityId() {
        return _cityId;
    }
    public void setCityId(int cityId) {
        _cityId = cityId;
    }

    public String getEthnicity() {
        return _ethnicity;
    }
    public void setEthnicity(String ethnicity) {
        _ethnicity = ethnicity;
    }

    public String getBloodType() {
        return _bloodType;
    }
    public void setBloodType(String bloodType) {
        _bloodType = bloodType;
    }

    public String getHeight() {
        return _height;
    }
    public void setHeight(String height) {
        _height = height;
    }

    public String getWeight() {
        return _weight;
    }
    public void setWeight(String weight) {
        _weight = weight;
    }

    public String getInterest() { return _interest; }
    public void setInterest(String interest) {
        _interest = interest;
    }

    public String getURL() { return _profileURL; }
    public void setURL(String url) {
        _profileURL = url;
    }

    public String getDefaultAlbumId() {
        return _defaultAlbumId;
    }
    public void setDefaultAlbumId(String albumId) {
        _defaultAlbumId = albumId;
    }

    public String getXmppUserNme() {
        return _xmppUserName;
    }
    public void setXmppUserNme(String xmppUserNme) {
        _xmppUserName = xmppUserNme;
    }

    public String getJoinStamp() {
        return _join_stamp;
    }
    public void setJoinStamp(String joinStamp) {
        _join_stamp = joinStamp;
    }

    /**
     * Returns the field named by a snake_case key. It tests the key against each known name in
     * turn and returns on the first match. An unknown key yields the literal string "error", and a
     * known field that was never set yields null. A null key throws NullPointerException at the
     * first equals call. Example: getFieldByKey("email_verified") returns _emailVerified, while
     * getFieldByKey("city_id") returns "error" because the core fields have no key here.
     */
    public String getFieldByKey(String key)
    {
        if(key.equals("first_name"))
        return _firstName;

        if(key.equals("first_name_visible"))
            return _firstNameVisible;

        if(key.equals("last_name"))
            return _lastName;

        if(key.equals("last_name_visible"))
            return _lastNameVisible;

        if(key.equals("custom_location"))
        return _customLocation;

        if(key.equals("custom_location_visible"))
            return _customLocationVisible;

        if(key.equals("education"))
        return _education;

        if(key.equals("education_visible"))
            return _educationVisible;

        if(key.equals("occupation"))
        return _occupation;

        if(key.equals("occupation_visible"))
            return _occupationVisible;

        if(key.equals("employer"))
        return _employer;

        if(key.equals("employer_visible"))
            return _employerVisible;

        if(key.equals("profession_title"))
        return _professionTitle;

        if(key.equals("profession_title_visible"))
            return _professionTitleVisible;

        if(key.equals("general_description"))
        return _generalDescription;

        if(key.equals("general_description_visible"))
            return _generalDescriptionVisible;

        if(key.equals("profile_album_id"))
        return _profileAlbumId;

        if(key.equals("chat_album_id"))
        return _chatAlbumId;

        if(key.equals("cellphone_verified"))
        return _cellphoneVerified;

        if(key.equals("email_verified"))
        return _emailVerified;

        if(key.equals("profession_verified"))
        return _professionVerified;

        if(key.equals("official_id_verified"))
        return _officialIdVerified;

        if(key.equals("facebook_verified"))
        return _facebookVerified;

        if(key.equals("linkedin_verified"))
        return _linkedinVerified;

        if(key.equals("google_plus_verified"))
        return _googlePlusVerified;

        // This key reads _profileURL, the same field getURL returns.
        if(key.equals("profile_photo_url"))
        return _profileURL;


        // Reached only when none of the keys above matched.
        return "error";
    }

    /**
     * Stores value in the field named by key, using the same key set as getFieldByKey. Every test
     * runs without an else, but the keys are distinct, so at most one field changes. An unknown
     * key changes nothing and reports nothing, and a null key throws NullPointerException.
     * Example: setFieldByKey("linkedin_verified", "1") followed by
     * getFieldByKey("linkedin_verified") returns "1".
     */
    public void setFieldByKey(String key, String value)
    {
        if(key.equals("first_name"))
        this._firstName = value;

        if(key.equals("first_name_visible"))
            this._firstNameVisible = value;

        if(key.equals("last_name"))
            this._lastName = value;

        if(key.equals("last_name_visible"))
            this._lastNameVisible = value;

        if(key.equals("custom_location"))
        this._customLocation = value;

        if(key.equals("custom_location_visible"))
            this._customLocationVisible = value;

        if(key.equals("education"))
        this._education = value;

        if(key.equals("education_visible"))
            this._educationVisible = value;

        if(key.equals("occupation"))
        this._occupation = value;

        if(key.equals("occupation_visible"))
            this._occupationVisible = value;

        if(key.equals("employer"))
        this._employer = value;

        if(key.equals("employer_visible"))
            this._employerVisible = value;

        if(key.equals("profession_title"))
        this._professionTitle = value;

        if(key.equals("profession_title_visible"))
            this._professionTitleVisible = value;

        if(key.equals("general_description"))
        this._generalDescription = value;

        if(key.equals("general_description_visible"))
            this._generalDescriptionVisible = value;

        if(key.equals("profile_album_id"))
        this._profileAlbumId = value;

        if(key.equals("chat_album_id"))
        this._chatAlbumId = value;

        if(key.equals("cellphone_verified"))
        this._cellphoneVerified = value;

        if(key.equals("email_verified"))
        this._emailVerified = value;

        if(key.equals("profession_verified"))
        this._professionVerified = value;

        if(key.equals("official_id_verified"))
        this._officialIdVerified = value;

        if(key.equals("facebook_verified"))
        this._facebookVerified = value;

        if(key.equals("linkedin_verified"))
        this._linkedinVerified = value;

        if(key.equals("google_plus_verified"))
        this._googlePlusVerified = value;

        // Writes the same field as setURL, so whichever of the two runs later wins.
        if(key.equals("profile_photo_url"))
        this._profileURL = value;


    }
}
