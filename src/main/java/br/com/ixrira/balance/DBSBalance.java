/*
 * Abstract template that keeps a balance in step with an entry record over a JDBC connection and
 * collects user-facing messages. Subclasses supply reading, deleting and merging of the entry and
 * saving the balance. merge, delete and reprocessBalance fix the order of those calls, each inside
 * a savepoint named "balance" whose outcome flag goes to DBSIO.endTrans. Callers set the new entry
 * data with setOperationData before merge, while delete and reprocessBalance replace that field
 * with whatever pvReadEntry returns.
 */
package br.com.ixrira.balance;

import br.com.ixrira.error.DBSIOException;
import br.com.ixrira.message.DBSMessage;
import br.com.ixrira.message.DBSMessage.MESSAGE_TYPE;
import br.com.ixrira.message.DBSMessages;
import br.com.ixrira.util.DBSIO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Savepoint;

import org.apache.log4j.Logger;

public abstract class DBSBalance<OperationDataClass> {

	protected Logger wLogger = Logger.getLogger(this.getClass());
	
	protected Connection wConnection;

	protected OperationDataClass wOperationData;
	/**
	 * Data em que esta sendo executado o processamento do Balance
	 */
	protected Date wDate;
	protected DBSMessages<DBSMessage> wMessages = new DBSMessages<>(DBSMessage.class);
	
	public DBSBalance(Connection pConnection) {
		wConnection = pConnection;
	}

	public OperationDataClass getOperationData() {
		return wOperationData;
	}

	public void setOperationData(OperationDataClass pOperationData) {
		wOperationData = pOperationData;
	}

	protected abstract OperationDataClass pvReadEntry()throws DBSIOException;
	
	protected abstract Integer pvDeleteEntry() throws DBSIOException;

	protected abstract Integer pvMergeEntry() throws DBSIOException;
	
	/**
	 * Atualizar a wDate
	 */
	protected abstract void pvIncrementDate() throws DBSIOException;

	/**
	 * pIsMerge is false for the stored entry in merge and delete, and true for the new data in
	 * merge and for the stored entry in reprocessBalance; returning false skips every later step
	 * of the calling method.
	 */
	protected abstract boolean pvSaveBalance(OperationDataClass pOperationData, Boolean pIsMerge) throws DBSIOException;
	
	protected boolean afterMerge() throws DBSIOException {
		return true; 
	}

	protected boolean afterDelete() throws DBSIOException {
		return true; 
	}

	/**
	 * The savepoint opens before the read, so the read and both saves fall inside it. The stored
	 * entry goes to a local, leaving wOperationData as the caller's new data. Returns 0 unless
	 * both saves succeed, and also when pvMergeEntry reports no rows; for example, a failed first
	 * save leaves xCount at 0 and passes false to endTrans.
	 */
	public final Integer merge() throws DBSIOException {
		boolean xOk = true;
		Integer xCount = 0;
		Savepoint xSavePoint = DBSIO.beginTrans(wConnection, "balance");
		OperationDataClass xOperationData = pvReadEntry();
		if (xOperationData!=null) {
			xOk = pvSaveBalance(xOperationData, false);
		}
		if (xOk) {
			xOk = pvSaveBalance(wOperationData, true);
		}
		if (xOk) {
			xCount = pvMergeEntry();
			xOk = xCount>0;
		}
		if (xOk) {
			afterMerge();
		}
		DBSIO.endTrans(wConnection, xOk, xSavePoint);
		return xCount;
	}

	public final Integer delete() throws DBSIOException {
		boolean xOk = true;
		Integer xCount = 0;
		// Reads before opening a savepoint, so with no stored entry nothing is begun or ended and
		// 0 is returned.
		wOperationData = pvReadEntry();
		if (wOperationData!=null) {
			Savepoint xSavePoint = DBSIO.beginTrans(wConnection, "balance");
			xOk = pvSaveBalance(wOperationData, false);
			if (xOk) {
				xCount = pvDeleteEntry();
				xOk = xCount>0;
			}
			if (xOk) {
				afterDelete();
			}
			DBSIO.endTrans(wConnection, xOk, xSavePoint);
		}
		return xCount;
	}
	
	public final boolean reprocessBalance() throws DBSIOException {
		//Deve retornar false se alguma transação não for efetuada
		boolean xOk = false;
		wOperationData = pvReadEntry();
		if (wOperationData!=null) {
			Savepoint xSavePoint = DBSIO.beginTrans(wConnection, "balance");
			xOk = pvSaveBalance(wOperationData, true);
			DBSIO.endTrans(wConnection, xOk, xSavePoint);
		}
		return xOk;
	}
	
	/**
	 * Retorna o texto da mensagem atual
	 */
	public String getMessageText() {
		return wMessages.getCurrentMessageText();
	}
	
	/**
	 * Retorna o tooltip da mensagem atual
	 */
	public String getMessageTooltip() {
		return wMessages.getCurrentMessageTooltip();
	}

	/**
	 * Retorna a coleção de mensagens completa
	 */
	public DBSMessages<DBSMessage> getMessages() {
		return wMessages;
	}
	
	/**
	 * Retorna Boolean indicando se existe alguma mensagem
	 */
	public Boolean getHasMessage() {
		if (wMessages.getCurrentMessageKey()!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Seta o status 'validado' para a mensagem atual
	 */
	public void setMessageValidated(Boolean pIsValidated) {
		if (wMessages != null) {
			// The key is captured before setValidated runs and is passed to messageValidated so
			// subclasses know which message was validated.
			String xMessageKey = wMessages.getCurrentMessageKey();
			wMessages.setValidated(pIsValidated);
			messageValidated(xMessageKey, pIsValidated);
		}
	}

	/**
	 * Callback chamado quando uma mensagem é validada
	 */
	protected void messageValidated(String pMessageKey, Boolean pIsValidated) {
		//Método para ser alterado pela classe concreta
	}
	
	/**
	 * Limpa a coleção de mensagens
	 */
	protected void clearMessages() {
		wMessages.clear();
	}
	
	protected void addMessage(String pMessageKey, MESSAGE_TYPE pMessageType, String pMessageText) {
		// Delegates with an empty tooltip.
		addMessage(pMessageKey, pMessageType, pMessageText, "");
	}

	protected void addMessage(MESSAGE_TYPE pMessageType, String pMessageText) {
		wMessages.add(pMessageType, pMessageText);
	}

	protected void addMessage(DBSMessage pMessage) {
		// The message text doubles as the key, matching isMessageValidated(DBSMessage), which
		// looks the message up by its text.
		addMessage(pMessage.getMessageText(), pMessage.getMessageType(), pMessage.getMessageText(), pMessage.getMessageTooltip());
	}
	
	protected void addMessage(String pMessageKey, MESSAGE_TYPE pMessageType, String pMessageText, String pMessageTooltip) {
		wMessages.add(pMessageKey, pMessageType, pMessageText, pMessageTooltip);
	}

	protected void removeMessage(String pMessageKey) {
		wMessages.remove(pMessageKey);
	}

	protected boolean isMessageValidated(String pMessageKey) {
		return wMessages.isValidated(pMessageKey);
	}

	protected boolean isMessageValidated(DBSMessage pMessage) {
		return isMessageValidated(pMessage.getMessageText());
	}

}
