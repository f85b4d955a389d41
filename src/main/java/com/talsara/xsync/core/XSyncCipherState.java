/*
 * Holds the 256-byte RC4 state table built from a content key, plus a snapshot taken right after
 * the key schedule. getState returns the live table, so the cipher routines change it directly.
 * reset copies the snapshot back so the next block starts from the same keystream.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * The XSyncCipherState class is an internal class related to cipher state.<br>
 * User can not create instance of this class by calling constructor directly.
 */
public class XSyncCipherState {
	
	private static final int TABLESIZE = 0x100;
	private byte[] state = new byte[TABLESIZE];
	private byte[] backupState = new byte[TABLESIZE];
	private int stateIdx = 0;
	private int moveStateIdx = 0;

	/**
	 * A null key is rejected before init runs, because init would otherwise fail on the first key
	 * access.
	 */
	protected XSyncCipherState(byte[] key) throws XSyncException {
		if (key == null) throw new XSyncException(XSyncException.XDRM_E_FAIL, "cipher key is null.");
		init(key);
	}

	protected byte[] getState() {
		return (state);
	}

	protected void setState(byte[] state) {
		this.state = state;
	}

	protected int getStateIndex() {
		return (stateIdx);
	}

	protected void setStateIndex(int stateIdx) {
		this.stateIdx = stateIdx;
	}

	protected int getMoveStateIndex() {
		return (moveStateIdx);
	}

	protected void setMoveStateIndex(int moveStateIdx) {
		this.moveStateIdx = moveStateIdx;
	}
	
	private void init(byte[] key) throws XSyncException {
		try {
			stateIdx = 0;
			moveStateIdx = 0;
			for (int i = 0; i < TABLESIZE; i++) {
				state[i] = (byte)i;
			}

			byte t = 0x00;

			int keyIdx = 0;
			int moveKeyIdx= 0;

			for (int i = 0; i < TABLESIZE; i++) {
				t = state[i];
				// This is the key-schedule swap step. Signed byte additions still yield the
				// correct index mod 256 once masked with 0xFF.
				moveKeyIdx = (moveKeyIdx + t + key[keyIdx]) & 0xFF;
				state[i] = state[moveKeyIdx];
				state[moveKeyIdx] = t;
				// The mask wraps keyIdx, so every key byte is used in turn only when the key
				// length is a power of two. An empty key makes key[0] throw, and that error is
				// wrapped below.
				keyIdx = (keyIdx + 1) & (key.length -1);
			}
			// The snapshot is taken once, right after scheduling, and is never changed afterwards.
			System.arraycopy(state, 0, backupState, 0, backupState.length);
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "state table setup error!", e);
		}
	}
	
	/**
	 * Restores both indices and the table, undoing whatever changes the cipher made to the live
	 * state.
	 */
	protected void reset() throws XSyncException {
		stateIdx = 0;
		moveStateIdx = 0;
		System.arraycopy(backupState, 0, state, 0, backupState.length);
	}
}
