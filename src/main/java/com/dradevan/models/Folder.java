/*
 * Plain data holder for one entry of the document list, which is either a folder or a document
 * depending on isDoc. Utils.LoadFolders reads entries back with Gson field by field, so the
 * private field names are the JSON keys; renaming a field drops its value from entries already
 * stored. Entries read by Gson do not run this constructor, so listpictures and listFolders hold
 * only what the JSON holds.
 */
package com.dradevan.models;

import java.util.ArrayList;

/**
 * A folder or a document (isDoc). Gson writes it as "<path>_dataobject" beside the directory
 * named path; listpictures / listFolders are filled from that directory when the list is loaded.
 */
public class Folder {
    private String name;
    /**
     * Name of the entry's directory relative to the directory that holds its data file;
     * Utils.CountDocs and getPages both resolve it with new File(parent, path), not as an absolute
     * path.
     */
    private String path;
    private boolean checked;
    private String passcode;
    private boolean closed;
    /**
     * No setter exists, so it keeps the value given at construction or read from JSON.
     */
    private String dateCreation;
    private boolean isDoc;
    private ArrayList<String> listpictures;
    private ArrayList<String> listFolders;

    /**
     * Both lists start empty so a newly created entry can be filled without null checks.
     */
    public Folder(String name, String path, boolean checked, String passcode, boolean closed, String dateCreation, boolean isDoc) {
        this.name = name;
        this.path = path;
        this.checked = checked;
        this.passcode = passcode;
        this.closed = closed;
        this.dateCreation = dateCreation;
        this.isDoc = isDoc;
        this.listpictures = new ArrayList<String>();
        this.listFolders = new ArrayList<String>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public boolean getIsDoc() {
        return isDoc;
    }

    /**
     * Returns the live list, so changes made by the caller change this entry.
     */
    public ArrayList<String> getListpictures() {
        return listpictures;
    }

    public void setListpictures(ArrayList<String> listpictures) {
        this.listpictures = listpictures;
    }

    public ArrayList<String> getListFolders() {
        return listFolders;
    }

    public void setListFolders(ArrayList<String> listFolders) {
        this.listFolders = listFolders;
    }
}
