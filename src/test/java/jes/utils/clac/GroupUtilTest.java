/*
 * Checks that groups sharing a member id merge transitively: {A,B} and {C,D} connect only through
 * {B,C}, and {D,E} joins afterwards, so one five-member group results while {X} stays alone.
 */
package jes.utils.clac;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * 有共同成员(按 id)的分组合并, 包括经由后并入的成员才相连的分组.
 */
public class GroupUtilTest {

	private static Set<GroupMember> group(String... ids) {
		Set<GroupMember> g = new HashSet<GroupMember>();
		for (String id : ids) {
			g.add(new GroupMember(id, "v" + id));
		}
		return g;
	}

	@Test
	public void mergeChainedGroups() {
		List<Set<GroupMember>> gs = new ArrayList<Set<GroupMember>>();
		gs.add(group("A", "B"));
		gs.add(group("C", "D"));
		gs.add(group("X"));
		gs.add(group("B", "C"));
		gs.add(group("D", "E"));
		List<Set<GroupMember>> merged = GroupUtil.mergeGroupWhenMemberEquels(gs);
		assertEquals(2, merged.size());
		// The merged group is expected ahead of {X}, the order in which their first source groups
		// appear.
		assertEquals(group("A", "B", "C", "D", "E"), merged.get(0));
		assertEquals(group("X"), merged.get(1));
	}
}
