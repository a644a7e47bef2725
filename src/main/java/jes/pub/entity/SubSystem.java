/*
 * Describes one subsystem through nineteen fields, all Strings except the Integer ssOrder, and is
 * Serializable. Equality and hashing cover all nineteen fields, so two objects match only when
 * every value matches, with null matching null. Because the fields stay mutable, an instance
 * changed after it is placed in a HashSet or used as a HashMap key can no longer be found there.
 * isGroup reads ssSubject, so setSsSubject also decides whether the subsystem counts as a group.
 */
package jes.pub.entity;

import java.io.Serializable;

public class SubSystem implements Serializable {

    /**
     * A fixed serialization version. Keep it when fields change compatibly, because a different
     * value makes Java reject bytes written with the earlier value.
     */
    private static final long serialVersionUID = 6494088375032315698L;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 主键
     */
    private String ssId;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 名称
     */
    private String ssName;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 内部链接
     */
    private String ssInnerUrl;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 外部链接
     */
    private String ssOuterUrl;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 图标
     */
    private String ssIcon;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 是否显示
     */
    private String ssMenuVisible;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 运行状态
     */
    private String ssRunningState;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 测试URl
     */
    private String ssTestUri;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 默认页面
     */
    private String ssDeafultPage;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 管理员1
     */
    private String ssAdmin1;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 管理员2
     */
    private String ssAdmin2;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 管理员3
     */
    private String ssAdmin3;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 主题
     */
    private String ssSubject;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 扩展属性
     */
    private String ssExt;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 系统内描述
     */
    private String ssDesc;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 排序
     */
    private Integer ssOrder;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * URL扩展信息
     */
    private String ssUrlExt;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 展现方式
     */
    private String ssShowType;

    /**
     * <p>
     * 缺省值: 无
     * </p>
     * 数据库源ID
     */
    private String ssDatasourceId;

    public String getSsId() {
        return ssId;
    }

    /**
     * Setters store the value as given; none of them trims, checks or rejects null.
     */
    public void setSsId(String value) {
        this.ssId = value;
    }

    public String getSsName() {
        return ssName;
    }

    public void setSsName(String value) {
        this.ssName = value;
    }

    /**
     * Inner and outer URLs are separate fields, and nothing here derives one from the other.
     */
    public String getSsInnerUrl() {
        return ssInnerUrl;
    }

    public void setSsInnerUrl(String value) {
        this.ssInnerUrl = value;
    }

    public String getSsOuterUrl() {
        return ssOuterUrl;
    }

    public void setSsOuterUrl(String value) {
        this.ssOuterUrl = value;
    }

    public String getSsIcon() {
        return ssIcon;
    }

    public void setSsIcon(String value) {
        this.ssIcon = value;
    }

    public String getSsMenuVisible() {
        return ssMenuVisible;
    }

    public void setSsMenuVisible(String value) {
        this.ssMenuVisible = value;
    }

    public String getSsRunningState() {
        return ssRunningState;
    }

    public void setSsRunningState(String value) {
        this.ssRunningState = value;
    }

    public String getSsTestUri() {
        return ssTestUri;
    }

    public void setSsTestUri(String value) {
        this.ssTestUri = value;
    }

    /**
     * The accessor name matches the field spelling ssDeafultPage, so JavaBeans introspection sees
     * the property under that spelling.
     */
    public String getSsDeafultPage() {
        return ssDeafultPage;
    }

    public void setSsDeafultPage(String value) {
        this.ssDeafultPage = value;
    }

    public String getSsAdmin1() {
        return ssAdmin1;
    }

    public void setSsAdmin1(String value) {
        this.ssAdmin1 = value;
    }

    public String getSsAdmin2() {
        return ssAdmin2;
    }

    public void setSsAdmin2(String value) {
        this.ssAdmin2 = value;
    }

    public String getSsAdmin3() {
        return ssAdmin3;
    }

    public void setSsAdmin3(String value) {
        this.ssAdmin3 = value;
    }

    public String getSsSubject() {
        return ssSubject;
    }

    /**
     * Setting exactly GROUP here makes isGroup return true. Any other text, including lower case,
     * makes it return false.
     */
    public void setSsSubject(String value) {
        this.ssSubject = value;
    }

    public String getSsExt() {
        return ssExt;
    }

    public void setSsExt(String value) {
        this.ssExt = value;
    }

    public String getSsDesc() {
        return ssDesc;
    }

    public void setSsDesc(String value) {
        this.ssDesc = value;
    }

    /**
     * May return null, since ssOrder is a boxed Integer with no default.
     */
    public Integer getSsOrder() {
        return ssOrder;
    }

    public void setSsOrder(Integer value) {
        this.ssOrder = value;
    }

    public String getSsUrlExt() {
        return ssUrlExt;
    }

    public void setSsUrlExt(String value) {
        this.ssUrlExt = value;
    }

    public String getSsShowType() {
        return ssShowType;
    }

    public void setSsShowType(String value) {
        this.ssShowType = value;
    }

    public String getSsDatasourceId() {
        return ssDatasourceId;
    }

    public void setSsDatasourceId(String value) {
        this.ssDatasourceId = value;
    }

    /**
     * Folds all nineteen fields in a fixed order. Each step multiplies by 31 and adds the field's
     * hash, or 0 for null, and int overflow simply wraps. For example, two objects differing only
     * in ssId, A against B, give 65 and 66 at that step. Because ten more fields follow, the two
     * results differ by 31 to the tenth power, wrapped to 32 bits.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // With every field null, each step just multiplies by 31, so the result is 31 to the
        // nineteenth power, wrapped to 32 bits.
        int result = 1;
        // Fields are folded in alphabetical order, not declaration order. Reordering these lines
        // changes every hash value but not equality.
        result = prime * result + ((ssAdmin1 == null) ? 0 : ssAdmin1.hashCode());
        result = prime * result + ((ssAdmin2 == null) ? 0 : ssAdmin2.hashCode());
        result = prime * result + ((ssAdmin3 == null) ? 0 : ssAdmin3.hashCode());
        result = prime * result + ((ssDatasourceId == null) ? 0 : ssDatasourceId.hashCode());
        result = prime * result + ((ssDeafultPage == null) ? 0 : ssDeafultPage.hashCode());
        result = prime * result + ((ssDesc == null) ? 0 : ssDesc.hashCode());
        result = prime * result + ((ssExt == null) ? 0 : ssExt.hashCode());
        result = prime * result + ((ssIcon == null) ? 0 : ssIcon.hashCode());
        result = prime * result + ((ssId == null) ? 0 : ssId.hashCode());
        result = prime * result + ((ssInnerUrl == null) ? 0 : ssInnerUrl.hashCode());
        result = prime * result + ((ssMenuVisible == null) ? 0 : ssMenuVisible.hashCode());
        result = prime * result + ((ssName == null) ? 0 : ssName.hashCode());
        // Integer.hashCode is the int itself, so an ssOrder of 5 contributes exactly 5 at this
        // step.
        result = prime * result + ((ssOrder == null) ? 0 : ssOrder.hashCode());
        result = prime * result + ((ssOuterUrl == null) ? 0 : ssOuterUrl.hashCode());
        result = prime * result + ((ssRunningState == null) ? 0 : ssRunningState.hashCode());
        result = prime * result + ((ssShowType == null) ? 0 : ssShowType.hashCode());
        result = prime * result + ((ssSubject == null) ? 0 : ssSubject.hashCode());
        result = prime * result + ((ssTestUri == null) ? 0 : ssTestUri.hashCode());
        result = prime * result + ((ssUrlExt == null) ? 0 : ssUrlExt.hashCode());
        // A new field belongs in both hashCode and equals; adding it to hashCode alone would let
        // equal objects hash differently.
        return result;
    }

    /**
     * Compares the same nineteen fields that hashCode folds, which keeps equal objects at equal
     * hashes.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference returns true at once, without any field checks.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using getClass rather than instanceof means a subclass instance never equals a
        // SubSystem, even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        // The cast cannot fail, because the class check above passed.
        SubSystem other = (SubSystem) obj;
        // Each block is null-safe: null matches only null, and otherwise String.equals compares
        // the text case-sensitively.
        if (ssAdmin1 == null) {
            if (other.ssAdmin1 != null)
                return false;
        } else if (!ssAdmin1.equals(other.ssAdmin1))
            return false;
        if (ssAdmin2 == null) {
            if (other.ssAdmin2 != null)
                return false;
        } else if (!ssAdmin2.equals(other.ssAdmin2))
            return false;
        if (ssAdmin3 == null) {
            if (other.ssAdmin3 != null)
                return false;
        } else if (!ssAdmin3.equals(other.ssAdmin3))
            return false;
        if (ssDatasourceId == null) {
            if (other.ssDatasourceId != null)
                return false;
        } else if (!ssDatasourceId.equals(other.ssDatasourceId))
            return false;
        if (ssDeafultPage == null) {
            if (other.ssDeafultPage != null)
                return false;
        } else if (!ssDeafultPage.equals(other.ssDeafultPage))
            return false;
        if (ssDesc == null) {
            if (other.ssDesc != null)
                return false;
        } else if (!ssDesc.equals(other.ssDesc))
            return false;
        if (ssExt == null) {
            if (other.ssExt != null)
                return false;
        } else if (!ssExt.equals(other.ssExt))
            return false;
        if (ssIcon == null) {
            if (other.ssIcon != null)
                return false;
        } else if (!ssIcon.equals(other.ssIcon))
            return false;
        // ssId gets no special weight; two objects with the same ssId but any other differing
        // field are unequal.
        if (ssId == null) {
            if (other.ssId != null)
                return false;
        } else if (!ssId.equals(other.ssId))
            return false;
        if (ssInnerUrl == null) {
            if (other.ssInnerUrl != null)
                return false;
        } else if (!ssInnerUrl.equals(other.ssInnerUrl))
            return false;
        if (ssMenuVisible == null) {
            if (other.ssMenuVisible != null)
                return false;
        } else if (!ssMenuVisible.equals(other.ssMenuVisible))
            return false;
        if (ssName == null) {
            if (other.ssName != null)
                return false;
        } else if (!ssName.equals(other.ssName))
            return false;
        // Integer.equals compares values, so two distinct Integer objects holding 5 match.
        if (ssOrder == null) {
            if (other.ssOrder != null)
                return false;
        } else if (!ssOrder.equals(other.ssOrder))
            return false;
        if (ssOuterUrl == null) {
            if (other.ssOuterUrl != null)
                return false;
        } else if (!ssOuterUrl.equals(other.ssOuterUrl))
            return false;
        if (ssRunningState == null) {
            if (other.ssRunningState != null)
                return false;
        } else if (!ssRunningState.equals(other.ssRunningState))
            return false;
        if (ssShowType == null) {
            if (other.ssShowType != null)
                return false;
        } else if (!ssShowType.equals(other.ssShowType))
            return false;
        if (ssSubject == null) {
            if (other.ssSubject != null)
                return false;
        } else if (!ssSubject.equals(other.ssSubject))
            return false;
        if (ssTestUri == null) {
            if (other.ssTestUri != null)
                return false;
        } else if (!ssTestUri.equals(other.ssTestUri))
            return false;
        if (ssUrlExt == null) {
            if (other.ssUrlExt != null)
                return false;
        } else if (!ssUrlExt.equals(other.ssUrlExt))
            return false;
        // Reached only when all nineteen comparisons pass.
        return true;
    }

    /**
     * Returns true only when ssSubject is exactly GROUP. The literal comes first, so a null
     * subject yields false instead of throwing.
     */
    public boolean isGroup() {
        return "GROUP".equals(this.getSsSubject());
    }
}
