package br.com.ixrira.message;

import br.com.ixrira.message.DBSMessage.MESSAGE_TYPE;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mensagens por chave, na ordem em que foram incluídas. A mensagem atual é a primeira ainda não validada.
 */
public class DBSMessages<MessageClass extends DBSMessage> {

	private Class<MessageClass> wMessageClass;
	private Map<String, MessageClass> wMessages = new LinkedHashMap<>();

	/**
	 * Cria a coleção; cada mensagem incluída é criada como instância de pMessageClass.
	 */
	public DBSMessages(Class<MessageClass> pMessageClass) {
		wMessageClass = pMessageClass;
	}

	/**
	 * Inclui a mensagem, substituindo a que já existir com a mesma chave.
	 */
	public void add(String pMessageKey, MESSAGE_TYPE pMessageType, String pMessageText, String pMessageTooltip) {
		try {
			wMessages.put(pMessageKey, wMessageClass.getConstructor(MESSAGE_TYPE.class, String.class, String.class).newInstance(pMessageType, pMessageText, pMessageTooltip));
		} catch (ReflectiveOperationException xException) {
			throw new IllegalStateException(xException);
		}
	}

	/**
	 * Inclui a mensagem usando o texto como chave e tooltip vazio.
	 */
	public void add(MESSAGE_TYPE pMessageType, String pMessageText) {
		add(pMessageText, pMessageType, pMessageText, "");
	}

	/**
	 * Exclui a mensagem da chave informada
	 */
	public void remove(String pMessageKey) {
		wMessages.remove(pMessageKey);
	}

	/**
	 * Exclui todas as mensagens
	 */
	public void clear() {
		wMessages.clear();
	}

	/**
	 * Retorna a chave da mensagem atual ou nulo se não houver
	 */
	public String getCurrentMessageKey() {
		for (Map.Entry<String, MessageClass> xEntry : wMessages.entrySet()) {
			if (xEntry.getValue().getValidated() == null) {
				return xEntry.getKey();
			}
		}
		return null;
	}

	/**
	 * Retorna o texto da mensagem atual ou nulo se não houver
	 */
	public String getCurrentMessageText() {
		MessageClass xMessage = pvGetCurrentMessage();
		return xMessage == null ? null : xMessage.getMessageText();
	}

	/**
	 * Retorna o tooltip da mensagem atual ou nulo se não houver
	 */
	public String getCurrentMessageTooltip() {
		MessageClass xMessage = pvGetCurrentMessage();
		return xMessage == null ? null : xMessage.getMessageTooltip();
	}

	/**
	 * Seta o status 'validado' da mensagem atual, tornando atual a seguinte
	 */
	public void setValidated(Boolean pIsValidated) {
		MessageClass xMessage = pvGetCurrentMessage();
		if (xMessage != null) {
			xMessage.setValidated(pIsValidated);
		}
	}

	/**
	 * Retorna true somente se a mensagem da chave existir e tiver sido validada com true
	 */
	public boolean isValidated(String pMessageKey) {
		MessageClass xMessage = wMessages.get(pMessageKey);
		return xMessage != null && Boolean.TRUE.equals(xMessage.getValidated());
	}

	private MessageClass pvGetCurrentMessage() {
		return wMessages.get(getCurrentMessageKey());
	}
}
