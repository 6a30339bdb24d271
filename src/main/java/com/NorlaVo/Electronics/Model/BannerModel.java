package com.NorlaVo.Electronics.Model;

// Shop banner: image and the link it opens
public class BannerModel {

    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
