package jes.pub.entity;

/**
 * <p>
 * <b>SummaryRela</b> 单位统计关系实体类 .
 * </p>
 */
public class SummaryRela {
    /**
     * 统计类型
     */
    private String summaryTypeId;

    /**
     * 上级机构
     */
    private String superiorInstId;

    /**
     * 下级机构
     */
    private String subordinateInstId;

    /**
     * 是否计算
     */
    private String calcFlag;

    /**
     * 是否跨统计关系
     */
    private String operatorFlag;
    /**
     * 上级机构名
     */
    private String instName;

    /**
     * Hashes only the three key fields that equals compares; calcFlag, operatorFlag and instName
     * are left out, so objects differing only there collide and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((subordinateInstId == null) ? 0 : subordinateInstId.hashCode());
        result = prime * result + ((summaryTypeId == null) ? 0 : summaryTypeId.hashCode());
        result = prime * result + ((superiorInstId == null) ? 0 : superiorInstId.hashCode());
        return result;
    }

    /**
     * Identity is statistic type plus superior and subordinate institution; null fields match only
     * null. A relation reloaded with a new instName still matches the same set entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a SummaryRela even with the
        // same keys.
        if (getClass() != obj.getClass())
            return false;
        SummaryRela other = (SummaryRela) obj;
        if (subordinateInstId == null) {
            if (other.subordinateInstId != null)
                return false;
        } else if (!subordinateInstId.equals(other.subordinateInstId))
            return false;
        if (summaryTypeId == null) {
            if (other.summaryTypeId != null)
                return false;
        } else if (!summaryTypeId.equals(other.summaryTypeId))
            return false;
        if (superiorInstId == null) {
            if (other.superiorInstId != null)
                return false;
        } else if (!superiorInstId.equals(other.superiorInstId))
            return false;
        return true;
    }


    /**
     * 获取上级机构名.
     * @return the instName
     */
    public String getInstName() {
        return instName;
    }

    /**
     * 设定上级机构名.
     * @param instName the instName to set
     */
    public void setInstName(String instName) {
        this.instName = instName;
    }

    /**
     * 获取统计类型.
     * @return the summaryTypeId
     */
    public String getSummaryTypeId() {
        return summaryTypeId;
    }

    /**
     * 设定统计类型.
     * @param summaryTypeId the summaryTypeId to set
     */
    public void setSummaryTypeId(String summaryTypeId) {
        this.summaryTypeId = summaryTypeId;
    }

    /**
     * 获取上级机构.
     * @return the superiorInstId
     */
    public String getSuperiorInstId() {
        return superiorInstId;
    }

    /**
     * 设定上级机构.
     * @param superiorInstId the superiorInstId to set
     */
    public void setSuperiorInstId(String superiorInstId) {
        this.superiorInstId = superiorInstId;
    }

    /**
     * 获取下级机构.
     * @return the subordinateInstId
     */
    public String getSubordinateInstId() {
        return subordinateInstId;
    }

    /**
     * 设定下级机构.
     * @param subordinateInstId the subordinateInstId to set
     */
    public void setSubordinateInstId(String subordinateInstId) {
        this.subordinateInstId = subordinateInstId;
    }

    /**
     * 获取是否计算.
     * @return the calcFlag
     */
    public String getCalcFlag() {
        return calcFlag;
    }

    /**
     * 设定是否计算.
     * @param calcFlag the calcFlag to set
     */
    public void setCalcFlag(String calcFlag) {
        this.calcFlag = calcFlag;
    }

    /**
     * 获取是否跨统计关系.
     * @return the operatorFlag
     */
    public String getOperatorFlag() {
        return operatorFlag;
    }

    /**
     * 设定是否跨统计关系.
     * @param operatorFlag the operatorFlag to set
     */
    public void setOperatorFlag(String operatorFlag) {
        this.operatorFlag = operatorFlag;
    }

}
