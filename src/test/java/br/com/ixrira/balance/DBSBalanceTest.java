/*
 * Runs a balance subclass against a fresh in-memory H2 database, which holds an ENTRY table keyed
 * by ID and a one-row BALANCE table starting at 0. TestBalance supplies the read, delete, merge
 * and save hooks as SQL through the shared execute helper, taking id and amount from the operation
 * data that each test sets before calling merge, delete or reprocessBalance. setUp builds the
 * tables per test and tearDown closes the connection, so no state crosses tests.
 */
package br.com.ixrira.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.ixrira.error.DBSIOException;
import br.com.ixrira.message.DBSMessage;
import br.com.ixrira.message.DBSMessage.MESSAGE_TYPE;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DBSBalanceTest {

	record Entry(int wId, int wAmount) {
	}

	static class TestBalance extends DBSBalance<Entry> {
		/**
		 * Hold the last key and answer passed to messageValidated, so the message test can check
		 * them.
		 */
		String wValidatedKey;
		Boolean wValidated;

		TestBalance(Connection pConnection) {
			super(pConnection);
		}

		protected Entry pvReadEntry() throws DBSIOException {
			// execute yields null when no row matches, which becomes a null entry.
			Integer xAmount = execute(wConnection, "SELECT AMOUNT FROM ENTRY WHERE ID=?", wOperationData.wId());
			return xAmount == null ? null : new Entry(wOperationData.wId(), xAmount);
		}

		protected Integer pvDeleteEntry() throws DBSIOException {
			return execute(wConnection, "DELETE FROM ENTRY WHERE ID=?", wOperationData.wId());
		}

		protected Integer pvMergeEntry() throws DBSIOException {
			return execute(wConnection, "MERGE INTO ENTRY KEY(ID) VALUES(?, ?)", wOperationData.wId(), wOperationData.wAmount());
		}

		protected void pvIncrementDate() {
		}

		protected boolean pvSaveBalance(Entry pEntry, Boolean pIsMerge) throws DBSIOException {
			// A merge adds the entry amount and anything else subtracts it; returning false when
			// the total would drop below zero leaves the update unrun.
			int xBalance = execute(wConnection, "SELECT AMOUNT FROM BALANCE") + (pIsMerge ? pEntry.wAmount() : -pEntry.wAmount());
			if (xBalance < 0) {
				return false;
			}
			execute(wConnection, "UPDATE BALANCE SET AMOUNT=?", xBalance);
			return true;
		}

		protected void messageValidated(String pMessageKey, Boolean pIsValidated) {
			wValidatedKey = pMessageKey;
			wValidated = pIsValidated;
		}
	}

	/**
	 * Binds each int to parameters 1..n in order, then returns the update count for statements
	 * without a result set, else the first column of the first row, or null if there is no row.
	 */
	static Integer execute(Connection pConnection, String pSql, int... pValues) throws DBSIOException {
		try (PreparedStatement xStatement = pConnection.prepareStatement(pSql)) {
			for (int xI = 0; xI < pValues.length; xI++) {
				xStatement.setInt(xI + 1, pValues[xI]);
			}
			if (!xStatement.execute()) {
				return xStatement.getUpdateCount();
			}
			ResultSet xResult = xStatement.getResultSet();
			return xResult.next() ? xResult.getInt(1) : null;
		} catch (SQLException xException) {
			throw new DBSIOException(xException.getMessage(), xException);
		}
	}

	private Connection wConnection;
	private TestBalance wBalance;
	private int wReleased;

	@Before
	public void setUp() throws Exception {
		wConnection = DriverManager.getConnection("jdbc:h2:mem:");
		wConnection.createStatement().execute("CREATE TABLE ENTRY(ID INT PRIMARY KEY, AMOUNT INT); CREATE TABLE BALANCE(AMOUNT INT); INSERT INTO BALANCE VALUES(0)");
		wBalance = new TestBalance(wConnection);
	}

	@After
	public void tearDown() throws Exception {
		wConnection.close();
	}

	private Integer pvMerge(int pId, int pAmount) throws DBSIOException {
		wBalance.setOperationData(new Entry(pId, pAmount));
		return wBalance.merge();
	}

	/**
	 * Amount 0 is a placeholder: the read and delete hooks use only the id.
	 */
	private TestBalance pvBalanceOf(int pId) {
		wBalance.setOperationData(new Entry(pId, 0));
		return wBalance;
	}

	private int pvBalance() throws DBSIOException {
		// Unboxed to int, which relies on BALANCE always holding its single row.
		return execute(wConnection, "SELECT AMOUNT FROM BALANCE");
	}

	/**
	 * Trace: 10 gives balance 10; replacing with 4 gives 4, so the stored 10 was backed out; -5
	 * would give 4-4-5 = -5, so merge returns 0 and both balance and entry stay 4.
	 */
	@Test
	public void mergeReplacesTheStoredEntryOrRollsBack() throws Exception {
		assertEquals(1, (int) pvMerge(1, 10));
		assertEquals(1, (int) pvMerge(1, 4));
		assertEquals(4, pvBalance());
		assertEquals(0, (int) pvMerge(1, -5));
		assertEquals(4, pvBalance());
		assertEquals(4, (int) execute(wConnection, "SELECT AMOUNT FROM ENTRY WHERE ID=1"));
	}

	@Test
	public void deleteTakesTheEntryOut() throws Exception {
		// Forwards every call to the real connection while counting releaseSavepoint calls; across
		// one merge and two deletes the test expects exactly two.
		wBalance.wConnection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (pProxy, pMethod, pArgs) -> {
			wReleased += pMethod.getName().equals("releaseSavepoint") ? 1 : 0;
			return pMethod.invoke(wConnection, pArgs);
		});
		pvMerge(1, 10);
		assertEquals(1, (int) pvBalanceOf(1).delete());
		assertEquals(0, pvBalance());
		assertNull(execute(wConnection, "SELECT AMOUNT FROM ENTRY WHERE ID=1"));
		assertEquals(0, (int) pvBalanceOf(1).delete());
		assertEquals(2, wReleased);
	}

	@Test
	public void reprocessBalanceAppliesTheStoredEntry() throws Exception {
		pvMerge(1, 10);
		// The stored 10 is applied again on top of the balance of 10, giving 20; id 2 has no
		// entry, so reprocessing fails.
		assertTrue(pvBalanceOf(1).reprocessBalance());
		assertEquals(20, pvBalance());
		assertFalse(pvBalanceOf(2).reprocessBalance());
	}

	@Test
	public void transactionIsLeftToTheCallerAndErrorsBecomeDBSIOException() throws Exception {
		pvMerge(1, 10);
		// Rolling back the raw connection erases the merge, showing nothing was committed.
		wConnection.rollback();
		assertEquals(0, pvBalance());
		wConnection.close();
		// On a closed connection, the SQLException must arrive as the cause of a DBSIOException.
		assertTrue(assertThrows(DBSIOException.class, () -> pvMerge(1, 10)).getCause() instanceof SQLException);
	}

	@Test
	public void messagesAreAnsweredInOrder() {
		assertFalse(wBalance.getHasMessage());
		wBalance.addMessage("first", MESSAGE_TYPE.WARNING, "Text", "Tooltip");
		// The two-argument form uses the text as its key, which is why "Second" is looked up
		// later.
		wBalance.addMessage(MESSAGE_TYPE.ERROR, "Second");
		assertEquals("Text", wBalance.getMessageText());
		assertEquals("Tooltip", wBalance.getMessageTooltip());
		wBalance.setMessageValidated(true);
		assertEquals("first", wBalance.wValidatedKey);
		assertTrue(wBalance.wValidated);
		assertEquals("Second", wBalance.getMessageText());
		wBalance.setMessageValidated(false);
		// Answering false still makes the message answered but not validated.
		assertFalse(wBalance.isMessageValidated("Second"));
		DBSMessage xMessage = new DBSMessage(MESSAGE_TYPE.INFORMATION, "Third", "Tip");
		wBalance.addMessage(xMessage);
		wBalance.setMessageValidated(true);
		assertTrue(wBalance.isMessageValidated(xMessage));
		assertFalse(wBalance.getHasMessage());
		// Incluir com uma chave existente substitui a mensagem, que volta a ser atual.
		wBalance.addMessage("first", MESSAGE_TYPE.WARNING, "Again");
		assertEquals("Again", wBalance.getMessageText());
		wBalance.removeMessage("first");
		assertFalse(wBalance.getHasMessage());
		wBalance.clearMessages();
		// After clearing, the message is no longer found, so it no longer counts as validated.
		assertFalse(wBalance.isMessageValidated(xMessage));
	}
}
