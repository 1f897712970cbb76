package br.com.ixrira.message;

/**
 * Mensagem com tipo, texto e tooltip.
 */
public class DBSMessage {

	/**
	 * Tipos de mensagem.
	 */
	public enum MESSAGE_TYPE {
		INFORMATION,
		WARNING,
		ERROR
	}

	private MESSAGE_TYPE wMessageType;
	private String wMessageText;
	private String wMessageTooltip;
	private Boolean wValidated;

	/**
	 * Cria a mensagem com tipo, texto e tooltip.
	 */
	public DBSMessage(MESSAGE_TYPE pMessageType, String pMessageText, String pMessageTooltip) {
		wMessageType = pMessageType;
		wMessageText = pMessageText;
		wMessageTooltip = pMessageTooltip;
	}

	/**
	 * Retorna o tipo da mensagem
	 */
	public MESSAGE_TYPE getMessageType() {
		return wMessageType;
	}

	/**
	 * Retorna o texto da mensagem
	 */
	public String getMessageText() {
		return wMessageText;
	}

	/**
	 * Retorna o tooltip da mensagem
	 */
	public String getMessageTooltip() {
		return wMessageTooltip;
	}

	/**
	 * Retorna o status 'validado', nulo enquanto a mensagem não for respondida
	 */
	public Boolean getValidated() {
		return wValidated;
	}

	/**
	 * Seta o status 'validado'
	 */
	public void setValidated(Boolean pIsValidated) {
		wValidated = pIsValidated;
	}
}
