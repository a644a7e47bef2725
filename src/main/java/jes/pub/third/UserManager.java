/*
 * Declares plugin hooks, labelled with PluginDesc metadata, that run after a user's password
 * changes, a user is added, or a user is deleted; each hook receives the affected User.
 */
package jes.pub.third;

import jes.pub.annotation.PluginDesc;
import jes.pub.entity.User;

@PluginDesc(name="UserManager",desc="用户信息管理的插槽")
public interface UserManager {
	
	@PluginDesc(name="afterUpdatePassWord",desc="用户修改密码之后调用，参数：user(用户信息);可以用getDecryptPassword获取用户密码")
	void afterUpdatePassWord(User user);
	
	@PluginDesc(name="afterInsertUser",desc="用户新增之后调用，参数：user(用户信息)")
	void afterInsertUser(User user);

	@PluginDesc(name="afterDeleteUser",desc="用户删除之后调用，参数：user(用户信息)")
	void afterDeleteUser(User user);
}
