/*
 * Extends the checked tree node model with two extra string properties, resImpId and resImpName,
 * read and written through plain getters and setters.
 */
package jes.sys.model;

import jes.pub.model.CheckedTreeNodeModel;

public class ResourceTreeNodeModel extends CheckedTreeNodeModel {
    public String getResImpId() {
        return resImpId;
    }

    public void setResImpId(String resImpId) {
        this.resImpId = resImpId;
    }

    public String getResImpName() {
        return resImpName;
    }

    public void setResImpName(String resImpName) {
        this.resImpName = resImpName;
    }

    private String resImpId;
    private String resImpName;
}
