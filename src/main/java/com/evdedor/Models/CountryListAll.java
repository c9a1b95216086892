/*
 * A plain holder whose constructor sets five public string fields in order: id, name, code,
 * phoneCode, imagePath.
 */
package com.evdedor.Models;

/**
 * One country of the server's country list.
 */
public class CountryListAll {
    public String id, name, code, phoneCode, imagePath;

    public CountryListAll(String id, String name, String code, String phoneCode, String imagePath) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.phoneCode = phoneCode;
        this.imagePath = imagePath;
    }
}
