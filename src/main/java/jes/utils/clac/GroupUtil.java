/*
 * Merges sets that share at least one member, judged by GroupMember's equals and hashCode, until
 * no two result sets overlap.
 */
package jes.utils.clac;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GroupUtil {
	/**
	 * The result holds the source's own set objects, grown in place; empty input gives an empty
	 * list. With main's data, {A,B} absorbs {A,C} and {X,Y} absorbs g5 through Y, leaving three
	 * sets.
	 */
	public static List<Set<GroupMember>> mergeGroupWhenMemberEquels(List<Set<GroupMember>> source) {
		List<Set<GroupMember>> result = new LinkedList<Set<GroupMember>>();
		List<Set<GroupMember>> middle = new LinkedList<Set<GroupMember>>();
		middle.addAll(source);
		while (middle.size() > 0) {
			Set<GroupMember> first = middle.remove(0);
			result.add(first);
			for (int i = middle.size() - 1; i >= 0; i--) {
				// A fresh copy each time, since retainAll would otherwise shrink first itself.
				Set<GroupMember> copyOfFirst = new HashSet<GroupMember>();
				Set<GroupMember> currentGroup = middle.get(i);
				copyOfFirst.addAll(first);
				copyOfFirst.retainAll(currentGroup);
				if (!copyOfFirst.isEmpty()) {
					middle.remove(i);
					first.addAll(currentGroup);
					// After a merge the scan restarts from the last remaining set, because the
					// grown set may now overlap sets already passed.
					i = middle.size();
				}
			}
		}
		return result;
	}

	public static void main(String[] args) {
		List<Set<GroupMember>> gs = new ArrayList<Set<GroupMember>>();
		Set<GroupMember> g1 = new HashSet<GroupMember>();
		g1.add(new GroupMember("A", null));
		g1.add(new GroupMember("B", null));
		gs.add(g1);

		Set<GroupMember> g2 = new HashSet<GroupMember>();
		g2.add(new GroupMember("A", null));
		g2.add(new GroupMember("C", null));
		gs.add(g2);

		Set<GroupMember> g3 = new HashSet<GroupMember>();
		g3.add(new GroupMember("X", null));
		g3.add(new GroupMember("Y", null));
		gs.add(g3);

		Set<GroupMember> g4 = new HashSet<GroupMember>();
		g4.add(new GroupMember("X4", null));
		g4.add(new GroupMember("Y4", null));
		gs.add(g4);

		Set<GroupMember> g5 = new HashSet<GroupMember>();
		g5.add(new GroupMember("Y", null));
		g5.add(new GroupMember("Z", null));
		g5.add(new GroupMember("你", null));
		g5.add(new GroupMember("我", null));
		gs.add(g5);

		System.out.println(GroupUtil.mergeGroupWhenMemberEquels(gs));
	}

}
