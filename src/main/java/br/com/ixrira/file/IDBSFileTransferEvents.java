/*
 * Callbacks a listener receives, each given the transfer, as it starts, progresses, ends, is
 * interrupted or changes state.
 */
package br.com.ixrira.file;

public interface IDBSFileTransferEvents {
	void started(DBSFileTransfer pFileTransfer);
	void transferring(DBSFileTransfer pFileTransfer);
	void ended(DBSFileTransfer pFileTransfer);
	void interrupted(DBSFileTransfer pFileTransfer);
	void transferStateChanged(DBSFileTransfer pFileTransfer);
}
