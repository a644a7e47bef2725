/*
 * Checks the cluster lock kept in jes_djob_lock. Registering twice succeeds, a held lock cannot be
 * taken again, waiting on it times out, and only the key returned by tryLock releases it. The
 * finally block deletes the lock row so reruns start unregistered.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jes.JesWebTest;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.s.JesLocksmithService.LockFailureException;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 集群锁(jes_djob_lock): 注册, 抢锁, 等锁超时, 凭钥匙解锁.
 */
public class JesLocksmithServiceTest extends JesWebTest {

	@Autowired
	private JesLocksmithService locksmith;

	@Test
	public void aLockIsHeldUntilUnlockedWithItsKey() throws Exception {
		try {
			assertTrue(locksmith.register("BG_T_LOCK"));
			assertTrue(locksmith.register("BG_T_LOCK"));
			String key = locksmith.tryLock("BG_T_LOCK");
			try {
				// The lock is already held from the line above, so a second tryLock must fail with
				// an exception that carries the lock name.
				locksmith.tryLock("BG_T_LOCK");
				fail();
			} catch (LockFailureException e) {
				assertEquals("BG_T_LOCK", e.getLockName());
			}
			long t0 = System.currentTimeMillis();
			// While the lock is held, waitForLock with arguments 1 and 1 returns null, and the
			// elapsed-time check shows it waited at least 1000 ms first.
			assertNull(locksmith.waitForLock("BG_T_LOCK", 1, 1));
			assertTrue(System.currentTimeMillis() - t0 >= 1000);
			// A string that tryLock never returned does not release the lock.
			assertFalse(locksmith.unlock("BG_T_LOCK", "1999-01-01 00:00:00"));
			assertTrue(locksmith.unlock("BG_T_LOCK", key));
			assertNotNull(locksmith.waitForLock("BG_T_LOCK", 1, 1));
			try {
				// A second argument of 0 is rejected with JesDebugException. The fail() call
				// throws AssertionError, which the handler does not catch.
				locksmith.waitForLock("BG_T_LOCK", 10, 0);
				fail();
			} catch (JesDebugException e) {
			}
		} finally {
			JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM jes_djob_lock WHERE LOCK_GROUP='BG_T_LOCK'");
		}
	}
}
