/*
 * Describes a role by its id, name, sex code, colour string, a detach flag, a temporary id and a
 * list of nested TimberInfo entries. copyInfo builds a separate copy and duplicates the TimberInfo
 * list through serialization. That is why TimberInfo implements Serializable, while the outer
 * class is never serialized on that path.
 */
package com.melnelix.z92waiyu.material.model;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialRoleInfo {

    private int id;
    private String roleName;
    private int roleSex;
    private String timberColor;
    /**
     * No constructor sets this flag, so it starts false. It is read and changed only through
     * isDetach and setDetach.
     */
    private boolean isDetach;
    private List<TimberInfo> timberList;
    /**
     * Only setTempId changes this value, and it starts at 0.
     */
    private int tempId;

    public MaterialRoleInfo(int id, int roleSex) {
        this.id = id;
        this.roleSex = roleSex;
    }

    //    用来深拷贝
    public MaterialRoleInfo copyInfo(){
        // The four-argument constructor copies the id, name, sex and colour. isDetach and tempId
        // keep their defaults in the copy, false and 0.
        MaterialRoleInfo mri = new MaterialRoleInfo(this.id, this.roleName, this.roleSex, this.timberColor);
        List<TimberInfo> timberInfos = null;
        try {
            // The list goes through GeneralUtils.deepCopy, so each TimberInfo in the copy is its
            // own object and editing it does not change this role's entries. If the copy throws,
            // the error is printed and the copy is left with a null list.
            timberInfos = GeneralUtils.deepCopy(this.timberList);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        mri.setTimberList(timberInfos);
        return mri;
    }
    public MaterialRoleInfo(int id, String roleName, int roleSex) {
        this.id = id;
        this.roleName = roleName;
        this.roleSex = roleSex;
    }

    public MaterialRoleInfo(int id, String roleName, int roleSex, String timberColor) {
        this.id = id;
        this.roleName = roleName;
        this.roleSex = roleSex;
        this.timberColor = timberColor;
    }

    /**
     * The given list is stored by reference, so later changes made through the caller's list also
     * show up here.
     */
    public MaterialRoleInfo(int id, String roleName, int roleSex, String timberColor, ArrayList<TimberInfo> timberList) {
        this.id = id;
        this.roleName = roleName;
        this.roleSex = roleSex;
        this.timberColor = timberColor;
        this.timberList = timberList;
    }

    public int getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleSex() {
        return roleSex;
    }

    public int getTempId() {
        return tempId;
    }

    public String getTimberColor() {
        return timberColor;
    }

    public List<TimberInfo> getTimberList() {
        return timberList;
    }

    public boolean isDetach() {
        return isDetach;
    }

    public void setDetach(boolean detach) {
        isDetach = detach;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleSex(int roleSex) {
        this.roleSex = roleSex;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public void setTimberColor(String timberColor) {
        this.timberColor = timberColor;
    }

    public void setTimberList(List<TimberInfo> timberList) {
        this.timberList = timberList;
    }

    /**
     * These are the entries that copyInfo copies, and that copy needs this class to be
     * Serializable. All of its fields are Strings.
     */
    public static class TimberInfo implements Serializable {
        private String bedeckId;
        private String timberId;
        private String timberName;
        private String timberColor;

        /**
         * The first argument is stored as bedeckId.
         */
        public TimberInfo(String addornId, String timberId, String timberName, String timberColor) {
            this.bedeckId = addornId;
            this.timberId = timberId;
            this.timberName = timberName;
            this.timberColor = timberColor;
        }

        public String getBedeckId() {
            return bedeckId;
        }

        public String getTimberColor() {
            return timberColor;
        }

        public String getTimberId() {
            return timberId;
        }

        public String getTimberName() {
            return timberName;
        }

        public void setBedeckId(String bedeckId) {
            this.bedeckId = bedeckId;
        }

        public void setTimberColor(String timberColor) {
            this.timberColor = timberColor;
        }

        public void setTimberId(String timberId) {
            this.timberId = timberId;
        }

        public void setTimberName(String timberName) {
            this.timberName = timberName;
        }
    }
}
