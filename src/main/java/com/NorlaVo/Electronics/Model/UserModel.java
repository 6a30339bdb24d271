package com.NorlaVo.Electronics.Model;

// Logged-in user as returned by login, register and profile update
public class UserModel {

    private String name;
    private String email;
    private String image;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }
}
