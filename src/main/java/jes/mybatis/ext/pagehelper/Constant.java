/*
 * Six string constants shared through one interface; SUFFIX_COUNT begins with SUFFIX_PAGE's value,
 * so prefix or contains tests match both.
 */
package jes.mybatis.ext.pagehelper;

public interface Constant {
    String SUFFIX_PAGE = "_PageHelper";
    String SUFFIX_COUNT = "_PageHelper_Count";
    String PAGEPARAMETER_FIRST = "First_PageHelper";
    String PAGEPARAMETER_SECOND = "Second_PageHelper";
    String PROVIDER_OBJECT = "_provider_object";
    String ORIGINAL_PARAMETER_OBJECT = "_ORIGINAL_PARAMETER_OBJECT";
}
