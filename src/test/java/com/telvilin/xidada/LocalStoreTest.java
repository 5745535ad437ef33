/*
 * Checks the local store end to end: each UserService, ContactService or DataAccess write is read
 * back through the same services or a raw query, so every assertion covers a write and a read
 * together. The user table is expected to hold a single row. Contacts are looked up by phone and
 * carry an upload status of 0, 1 or 2 that a later import must not reset. WhereBuilder is checked
 * both for the SQL text and parameter list it builds and for running that SQL on the database. The
 * last tests cover long and datetime columns, and check that failing queries leave no database
 * file descriptor open.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvilin.xidada.db.ColumnInfo;
import com.telvilin.xidada.db.DataAccess;
import com.telvilin.xidada.db.EntityBase;
import com.telvilin.xidada.db.TableInfo;
import com.telvilin.xidada.db.WhereBuilder;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.UserService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The local store over the shipped database: the user row the login saves and the screens
 * update, the phone contacts with their upload status; and WhereBuilder's SQL under both.
 */
public class LocalStoreTest extends AppTest {
	/**
	 * Two phone numbers reused as contact keys; the not-uploaded list is expected in the order A
	 * then B, which is the order they are saved in.
	 */
	private static final String A = "13800061001", B = "13800061002";

	/**
	 * Builds a contact in memory only; nothing is written until it is passed to
	 * ContactService.saveContact.
	 */
	private static ContactEntity contact(String phone, String name, int status) {
		ContactEntity c = new ContactEntity();
		c.setPhone(phone);
		c.setName(name);
		c.setStatus(status);
		return c;
	}

	@Test
	public void storeRoundTrip() {
		UserEntity u = new UserEntity();
		u.setUserId("61001");
		u.setPhone(A);
		u.setNickName("小王");
		u.setUserPic("http://127.0.0.1/files/head.png");
		u.setSex("男");
		// saveUser on an empty table inserts the row; getUser reads it back, and a field never
		// set, such as qq, comes back null.
		UserService.saveUser(u);
		UserEntity back = UserService.getUser();
		assertEquals("61001", back.getUserId());
		assertEquals(A, back.getPhone());
		assertEquals("小王", back.getNickName());
		assertEquals("http://127.0.0.1/files/head.png", back.getUserPic());
		assertNull(back.getQq());

		// a second save of the same user (a new login) updates the row
		back.setNickName("老王");
		// Saving the same userId a second time must update in place, so the count query stays at 1
		// rather than reaching 2.
		UserService.saveUser(back);
		assertEquals(1, DataAccess.getCount(CarpoolApplication.getInstance(), "select count(*) from user"));
		assertEquals("老王", UserService.getUser().getNickName());
		// an edit screen reads the user, changes a field and updates it
		UserEntity edit = UserService.getUser();
		edit.setQianming("早出晚归");
		// updateUserEntity returns true on success and must leave the other columns alone: the
		// nickname from the earlier save is still there afterwards.
		assertTrue(UserService.updateUserEntity(edit));
		assertEquals("早出晚归", UserService.getUser().getQianming());
		assertEquals("老王", UserService.getUser().getNickName());

		// contacts imported with status 0, then uploaded (1) and matched on the server (2)
		ContactService.saveContact(contact(A, "张三", 0));
		ContactService.saveContact(contact(B, "李四", 0));
		// Only status 0 rows count as not uploaded, and the result is a list of phones, not
		// entities.
		ArrayList<String> noUp = ContactService.getAllNoUpContactPhones();
		assertEquals(Arrays.asList(A, B), noUp);
		ContactEntity a = ContactService.getContactByPhone(A);
		a.setStatus(1);
		ContactService.updateContactEntity(a);
		ContactEntity b = ContactService.getContactByPhone(B);
		b.setStatus(2);
		ContactService.updateContactEntity(b);
		// Once A is at 1 and B at 2, no status 0 row is left; getAllUpContacts returns only status
		// 1, so B at 2 is excluded and the list holds just A.
		assertTrue(ContactService.getAllNoUpContacts().isEmpty());
		ArrayList<ContactEntity> up = ContactService.getAllUpContacts();
		assertEquals(1, up.size());
		assertEquals(A, up.get(0).getPhone());
		// a new import keeps each contact's status; a renamed contact takes the new name
		ContactService.saveContact(contact(A, "张三", 0));
		ContactService.saveContact(contact(B, "李四(公司)", 0));
		assertEquals(Integer.valueOf(1), ContactService.getContactByPhone(A).getStatus());
		assertEquals(Integer.valueOf(2), ContactService.getContactByPhone(B).getStatus());
		assertEquals("李四(公司)", ContactService.getContactByPhone(B).getName());
		// An unknown phone gives null, not an empty entity.
		assertNull(ContactService.getContactByPhone("13800061009"));

		// logout empties the user table
		UserService.deleUser();
		assertNull(UserService.getUser());
	}

	@Test
	public void whereBuilderSqlAndParameters() {
		// Only status and phone are set, in that order; name stays unset and so adds no condition.
		ContactEntity c = new ContactEntity();
		c.setStatus(1);
		c.setPhone(A);
		// columns in table order, only those holding a value
		WhereBuilder wb = new WhereBuilder(c);
		assertEquals("SELECT * FROM contacts WHERE phone=? AND status=?", wb.GetSQLString());
		assertEquals(Arrays.asList(A, "1"), wb.Parameters);

		ContactEntity named = new ContactEntity();
		named.setName("O'Neil");
		// With a base SQL string, AddAndCondition appends " AND col=?" for each set column. The
		// quoted name is never written into the SQL; it only goes into Parameters.
		wb = new WhereBuilder("select * from contacts where status=1");
		wb.AddAndCondition(named);
		assertEquals("select * from contacts where status=1 AND name=?", wb.GetSQLString());
		assertEquals(Arrays.asList("O'Neil"), wb.Parameters);

		// An entity with nothing set adds no condition and no parameter, so the base statement
		// comes back unchanged; run as SQL, this DELETE would cover the whole table.
		wb = new WhereBuilder("DELETE FROM contacts");
		wb.AddAndCondition(new ContactEntity());
		assertEquals("DELETE FROM contacts", wb.GetSQLString());
		assertTrue(wb.Parameters.isEmpty());

		// the built SQL runs on the shipped database, the quote going in as a parameter
		ContactService.saveContact(contact(A, "O'Neil", 1));
		ContactService.saveContact(contact(B, "O'Neil", 0));
		wb = new WhereBuilder("select * from contacts where status=1");
		wb.AddAndCondition(named);
		ArrayList<ContactEntity> found = DataAccess.Select(ContactEntity.class, CarpoolApplication.getInstance(), wb);
		assertEquals(1, found.size());
		assertEquals(A, found.get(0).getPhone());
		// DeleteEntity builds its WHERE the same way
		DataAccess.DeleteEntity(CarpoolApplication.getInstance(), c);
		assertNull(ContactService.getContactByPhone(A));
		assertEquals("O'Neil", ContactService.getContactByPhone(B).getName());
	}

	/** A row type with a long and a datetime column, filled from computed selects. */
	public static class Stamp extends EntityBase {
		public Stamp() {
			_tableSchema = new TableInfo();
			_tableSchema.Add("t", new ColumnInfo("t", "t", true, "long"));
			_tableSchema.Add("d", new ColumnInfo("d", "d", false, "datetime"));
		}
	}

	@Test
	public void rowsReadWholeOrFail() {
		// 1700000000000 is far above Integer.MAX_VALUE (2147483647), so the long column must keep
		// it whole. In the union, the second row's d has no parsable date, and the whole Select
		// must throw.
		Context c = CarpoolApplication.getInstance();
		// a millisecond time above the 32-bit range
		assertEquals(1700000000000L, DataAccess.Select(Stamp.class, c, "select 1700000000000 as t").get(0).GetData("t"));
		// a second row whose date does not parse fails the select instead of cutting the list short
		assertThrows(RuntimeException.class, () -> DataAccess.Select(Stamp.class, c,
				"select 1 as t, 'Mon Jan 05 2015 08:00:00 GMT' as d union all select 2, 'gestern'"));
		// a stored contact without a name takes the imported name and keeps its status
		DataAccess.ExecSQL(c, "insert into contacts values('" + A + "', null, 1)");
		ContactService.saveContact(contact(A, "张三", 0));
		assertEquals("张三", ContactService.getContactByPhone(A).getName());
		assertEquals(Integer.valueOf(1), ContactService.getContactByPhone(A).getStatus());
	}

	/**
	 * Counts this process's open descriptors whose link target ends in the database file name by
	 * reading /proc/self/fd; an entry that cannot be read counts as not open. This only works
	 * where /proc exists.
	 */
	private static long openStoreFiles() throws Exception {
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().endsWith("ybx.sqlite");
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void failingQueriesCloseTheStore() throws Exception {
		Context c = CarpoolApplication.getInstance();
		// Field names for the select-by-fields helpers; nosuch is not a column, so every call
		// builds invalid SQL.
		String[] f = { "nosuch", "name" };
		// Every DataAccess read helper gets a query naming a missing column, so each one fails.
		Runnable[] calls = { () -> DataAccess.Select1(ContactEntity.class, c, "select nosuch from contacts"),
				() -> DataAccess.Select(c, "select nosuch from contacts"),
				() -> DataAccess.getValByKey(c, "select nosuch from contacts"),
				() -> DataAccess.Select1(c, "from contacts", f), () -> DataAccess.SelectList(c, "from contacts", f),
				() -> DataAccess.SelectMultiInstance(c, "from contacts", f),
				() -> DataAccess.SelectStringList(c, " from contacts", "nosuch"),
				() -> DataAccess.SelectStringList(c, "select nosuch from contacts"),
				() -> DataAccess.Select1ByOrder(c, "from contacts", f),
				() -> DataAccess.Select1As(c, "select nosuch from contacts", f) };
		// Baseline taken before the calls; an equal count afterwards means each helper closed what
		// it opened, even when its query threw.
		long open = openStoreFiles();
		for (Runnable call : calls) {
			try {
				call.run();
			} catch (RuntimeException e) {
				// the query fails; the store must be closed all the same
			}
		}
		assertEquals(open, openStoreFiles());
	}
}
