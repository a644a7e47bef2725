/*
 * Returns the subsystem ids a user administers, technical or business; the Set drops any duplicate
 * ss_id rows.
 */
package jes.subsystem.daoX;

import java.util.Set;

import org.apache.ibatis.annotations.Select;

public interface LoginMapperDAO {
	@Select("select ss_id from jes_ss_admin where user_id=#{userId,jdbcType=VARCHAR} and tech_admin='Y'")
	public Set<String> getSsidByTechAdmin(String userId);
	@Select("select ss_id from jes_ss_admin where user_id=#{userId,jdbcType=VARCHAR} and bus_admin='Y'")
	public Set<String> getSsidByBusAdmin(String userId);
}
