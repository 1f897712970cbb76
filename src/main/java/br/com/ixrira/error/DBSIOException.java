package br.com.ixrira.error;

/**
 * Erro de acesso aos dados, lançado pelas operações do balance.
 */
public class DBSIOException extends Exception {

	/**
	 * Cria o erro com a mensagem e a causa.
	 */
	public DBSIOException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
