package com.lorlerel.manager.models;

/**
 * The signed-in user. Read from GET users/{id} and sent back whole with PUT users/{id}; kept
 * between launches field by field in SharedPreferences by Tools.saveUser/getUser, and posted on
 * EventBus when it changes. Field names are the API's snake_case keys. Note the setters setFirst,
 * setLast, setBirthyear and setIsTeamLorleRel that go with getFirstName, getLastName, getBirthYear
 * and isTeamLorleRel.
 */
public class User {

    private long id;
    private String display_name;
    private Avatar avatar;
    private String first_name;
    private String last_name;
    private String country;
    private int birth_year;
    private String gender;
    private String email;
    private int account_level;
    private String zip_code;
    private boolean subscribed;
    private boolean has_merchant_access;
    private boolean has_personal_cellar;
    private boolean is_team_lorlerel;
    private boolean is_admin;
    private boolean locked;
    /**
     * Only set when the user changes it; null otherwise, so Gson leaves it out of the update.
     */
    private String password;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return display_name;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    /**
     * The avatar image's URL or path, or null when the user has none.
     */
    public String getAvatar() {
        if (avatar != null) {
            return avatar.getPath();
        }
        return null;
    }

    /**
     * From a stored URL or path (SharedPreferences "avatar").
     */
    public void setAvatar(String path) {
        this.avatar = new Avatar(0, path);
    }

    /**
     * From a freshly uploaded image; its id tells the server which media to use with the next
     * update.
     */
    public void setAvatar(Media media) {
        this.avatar = new Avatar(media.getId(), media.getPath());
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirst(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLast(String last_name) {
        this.last_name = last_name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getBirthYear() {
        return birth_year;
    }

    public void setBirthyear(int birth_year) {
        this.birth_year = birth_year;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAccountLevel() {
        return account_level;
    }

    public void setAccountLevel(int account_level) {
        this.account_level = account_level;
    }

    public String getZipCode() {
        return zip_code;
    }

    public void setZipCode(String zip_code) {
        this.zip_code = zip_code;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isHasMerchantAccess() {
        return has_merchant_access;
    }

    public void setHasMerchantAccess(boolean has_merchant_access) {
        this.has_merchant_access = has_merchant_access;
    }

    public boolean isHasPersonalCellar() {
        return has_personal_cellar;
    }

    public void setHasPersonalCellar(boolean has_personal_cellar) {
        this.has_personal_cellar = has_personal_cellar;
    }

    public boolean isTeamLorleRel() {
        return is_team_lorlerel;
    }

    public void setIsTeamLorleRel(boolean is_team_lorlerel) {
        this.is_team_lorlerel = is_team_lorlerel;
    }

    public boolean isAdmin() {
        return is_admin;
    }

    public void setIsAdmin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The user's avatar image as the API nests it: {"id": …, "path": …}.
     */
    public static class Avatar {

        private long id;
        private String path;

        Avatar(long id, String path) {
            this.id = id;
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
