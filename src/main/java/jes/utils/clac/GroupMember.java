package jes.utils.clac;

/**
 * 分组成员：id 加一个附带的值。相等与哈希只看 id，
 * 所以 GroupUtil.mergeGroupWhenMemberEquels 能用集合交集判断两组是否有相同成员。
 */
public class GroupMember {

	private final String id;

	private final Object value;

	public GroupMember(String id, Object value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GroupMember)) {
			return false;
		}
		String otherId = ((GroupMember) obj).id;
		// Two null ids are equal, so members without an id collapse into one set entry.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: only id counts, and value is ignored.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return value == null ? id : id + "=" + value;
	}
}
