package br.com.ixrira.util;

import br.com.ixrira.error.DBSIOException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Controle de transação por savepoint. Nenhum método efetua o commit: quem entregou a conexão o faz.
 */
public class DBSIO {

	/**
	 * Desliga o auto-commit da conexão, se ligado, e retorna um novo savepoint com o nome informado.
	 */
	public static Savepoint beginTrans(Connection pConnection, String pSavePointName) throws DBSIOException {
		try {
			if (pConnection.getAutoCommit()) {
				pConnection.setAutoCommit(false);
			}
			return pConnection.setSavepoint(pSavePointName);
		} catch (SQLException xException) {
			throw new DBSIOException(xException.getMessage(), xException);
		}
	}

	/**
	 * Libera o savepoint quando pOk, senão desfaz a transação até ele.
	 */
	public static void endTrans(Connection pConnection, boolean pOk, Savepoint pSavePoint) throws DBSIOException {
		try {
			if (pOk) {
				pConnection.releaseSavepoint(pSavePoint);
			} else {
				pConnection.rollback(pSavePoint);
			}
		} catch (SQLException xException) {
			throw new DBSIOException(xException.getMessage(), xException);
		}
	}
}
