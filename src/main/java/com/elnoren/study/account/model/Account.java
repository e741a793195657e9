/*
 * Plain bean that Gson writes to and reads from stored JSON by field name, so renaming a field
 * loses that value in accounts already stored. An empty or null puid reads as signed out. pic,
 * schoolname and unitConfigInfos have getters only.
 */
package com.elnoren.study.account.model;

import java.util.List;

/**
 * The signed-in user.
 */
public class Account {
    private String puid;
    private String uid;
    private String fid;
    private String name;
    private String pic;
    private String schoolname;
    private List<UnitConfigInfo> unitConfigInfos;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public List<UnitConfigInfo> getUnitConfigInfos() {
        return unitConfigInfos;
    }
}
