/*
 * Holds one scan as a flat bean of text fields plus a timestamp and a selection flag. It
 * implements Serializable so that HistoryFragment can put a whole instance into the Bundle it
 * hands to DetailFragment. Each getter and setter reads or writes one field without any check.
 * HistoryFragment flips selected on a long press and then deletes each selected row by its
 * qr_content, so that field also serves as the key for deletion.
 */
package com.torlera.qrscan.status.bean;

import java.io.Serializable;

/**
 * One scan result as stored in the history table and shown on the detail screen. Text fields start
 * empty, never null.
 */
public class QRModel implements Serializable {
    /**
     * HistoryFragment passes this value to deleteRecord when a selected row is removed, so it
     * identifies the stored record for deletion.
     */
    private String qr_content = "";
    private String qr_raw_value = "";
    private String name = "";
    private String address = "";
    private String addressInfo = "";
    private String body = "";
    private String subject = "";
    private String number = "";
    private String mesg = "";
    private String ssid = "";
    private String enc = "";
    private String pwd = "";
    private String title = "";
    private String url = "";
    private String lat = "";
    private String lang = "";
    private String qr_format = "";
    /**
     * Not initialised, so it stays 0 until setQr_date is called; it is the only numeric field
     * among the text fields.
     */
    private long qr_date;
    private String imagePath = "";
    /**
     * Screen state, not scan data: false until a long press in the history list toggles it. Being
     * non-transient, it is serialised along with the other fields.
     */
    private boolean selected;

    public String getQr_content() {
        return qr_content;
    }

    /**
     * Each setter stores the reference it is given, so passing null replaces the empty default and
     * the matching getter then returns null.
     */
    public void setQr_content(String qr_content) {
        this.qr_content = qr_content;
    }

    public String getQr_raw_value() {
        return qr_raw_value;
    }

    public void setQr_raw_value(String qr_raw_value) {
        this.qr_raw_value = qr_raw_value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMesg() {
        return mesg;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getQr_format() {
        return qr_format;
    }

    public void setQr_format(String qr_format) {
        this.qr_format = qr_format;
    }

    public long getQr_date() {
        return qr_date;
    }

    public void setQr_date(long qr_date) {
        this.qr_date = qr_date;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
