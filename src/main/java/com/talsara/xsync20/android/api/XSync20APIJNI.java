/*
 * Declares the Java side of a native library as static native methods on one class. It covers
 * constants read through the *_get calls, file and DRM operations (XSYNC_*, XDRM_*), zip-entry
 * access (XSYNCZIP_*), and field getters and setters for native structs. Each struct's data is
 * reached through a long handle: new_X returns one, the X_field_set and X_field_get pairs take it
 * first, and delete_X takes it back. The library must be loaded before the first call, or the JVM
 * throws UnsatisfiedLinkError.
 */
package com.talsara.xsync20.android.api;

/**
 * Holds no state; every method is static native, so the class only fixes the names and signatures
 * the native side must match, and renaming a method, this class or its package breaks that link at
 * the first call.
 */
public class XSync20APIJNI {
  /**
   * Constant getters such as this one take no handle and cross into native code on every call, so
   * a caller that needs the value often can read it once and keep it.
   */
  public final static native int BUFFERSIZE_get();
  public final static native String XDRM_VID_get();
  public final static native String XDRM_PID_get();
  /**
   * The context is passed twice, as its long (jarg3) and as the wrapper (jarg4); the wrapper
   * argument is a JNI local reference for the length of the call, which keeps the Java object
   * reachable while native code works on its memory.
   */
  public final static native int XSYNC_Open(long jarg1, String jarg2, long jarg3, XDRM_CTRL_CONTEXT jarg4);
  public final static native int XSYNC_GetLength(long jarg1);
  /**
   * XSYNC_Read, XSYNC_fseek and XSYNC_GetMeta take no Java array, so any data beyond their int or
   * long result stays on the native side behind the handles passed in.
   */
  public final static native int XSYNC_Read(long jarg1, long jarg2, int jarg3, int jarg4);
  /**
   * Offsets and origins here are ints, so a position past 2147483647 cannot be expressed; a
   * 3221225472-byte offset, for example, becomes -1073741824 when narrowed to int before the call.
   */
  public final static native int XSYNC_fseek(long jarg1, int jarg2, int jarg3);
  public final static native long XSYNC_GetMeta(long jarg1, long jarg2, long jarg3);
  public final static native int XSYNC_Close(long jarg1);
  public final static native int XSYNC_GetAvailableLength(long jarg1);
  public final static native int XDRM_MTPDevGetVIDPID(String jarg1, String jarg2);
  public final static native int XDRM_DevGetVIDPID(String jarg1, String jarg2);
  public final static native int XDRM_DevInfoFile(String jarg1, String jarg2);
  public final static native int XSYNC_DRMCheck(long jarg1, long jarg2);
  /**
   * XSYNC_ISDRMFile takes only a String and no handle, so it can be called without first opening
   * anything through XSYNC_Open.
   */
  public final static native int XSYNC_ISDRMFile(String jarg1);
  public final static native int XSYNC_ftell(long jarg1);
  /**
   * XSYNC_fread is the only XSYNC_* call that takes a Java byte[]; native code can write into that
   * array, whose length the caller fixes when allocating it.
   */
  public final static native int XSYNC_fread(long jarg1, byte[] jarg2, int jarg3);
  /**
   * The XDRM_File* group works on an int rather than a long: XDRM_FileOpen returns an int, and
   * Close, Read, Seek and Tell each take an int first, the same width as the context's hOpenedFile
   * field.
   */
  public final static native int XDRM_FileOpen(String jarg1);
  public final static native int XDRM_FileClose(int jarg1);
  public final static native int XDRM_FileRead(int jarg1, byte[] jarg2);
  public final static native int XDRM_FileSeek(int jarg1, int jarg2, int jarg3);
  public final static native int XDRM_FileTell(int jarg1);
  /**
   * EntryHandle accessors share one pattern: jarg1 is the struct's long handle and jarg1_ its Java
   * wrapper, passed so the wrapper stays reachable during the call; a setter's last argument is
   * the new field value.
   */
  public final static native void EntryHandle_readInfo_set(long jarg1, EntryHandle jarg1_, long jarg2);
  public final static native long EntryHandle_readInfo_get(long jarg1, EntryHandle jarg1_);
  /**
   * The position and size fields of EntryHandle (offsetOnEntireFile, crrPos, prePos, compSize,
   * uncompSize, endPos, endOffsetOnEntireFile) are signed 32-bit ints, so a value above 2147483647
   * cannot be stored and reads back negative.
   */
  public final static native void EntryHandle_offsetOnEntireFile_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_offsetOnEntireFile_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_idx_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_idx_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_crrPos_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_crrPos_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_prePos_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_prePos_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_compSize_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_compSize_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_uncompSize_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_uncompSize_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_endPos_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_endPos_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_endOffsetOnEntireFile_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_endOffsetOnEntireFile_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_flag_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_flag_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_compression_method_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_compression_method_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_dosDate_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_dosDate_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_crc_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_crc_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_internal_fa_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_internal_fa_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_external_fa_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_external_fa_get(long jarg1, EntryHandle jarg1_);
  /**
   * isDir, isAbleToRandomAccess and didRandomAccess are exchanged as int, not boolean, so callers
   * compare them with 0.
   */
  public final static native void EntryHandle_isDir_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_isDir_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_isAbleToRandomAccess_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_isAbleToRandomAccess_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_didRandomAccess_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_didRandomAccess_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_name_set(long jarg1, EntryHandle jarg1_, String jarg2);
  public final static native String EntryHandle_name_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_index_set(long jarg1, EntryHandle jarg1_, long jarg2);
  public final static native long EntryHandle_index_get(long jarg1, EntryHandle jarg1_);
  /**
   * new_EntryHandle returns the long that the EntryHandle accessors above and the XSYNCZIP_* entry
   * calls take; delete_EntryHandle takes that same long, after which it should not be passed
   * again.
   */
  public final static native long new_EntryHandle();
  public final static native void delete_EntryHandle(long jarg1);
  /**
   * XSYNCZIP_Open has the same shape as XSYNC_Open: a handle, a String, and a context passed as
   * both long and wrapper.
   */
  public final static native int XSYNCZIP_Open(long jarg1, String jarg2, long jarg3, XDRM_CTRL_CONTEXT jarg4);
  public final static native int XSYNCZIP_getAllEntriesCounts(long jarg1);
  /**
   * Lookups keyed by a name String return ints, and lookups keyed by an offset or index int return
   * Strings; all take the zip handle first.
   */
  public final static native int XSYNCZIP_getOffsetOfEntry(long jarg1, String jarg2);
  public final static native int XSYNCZIP_getIndexOfEntry(long jarg1, String jarg2);
  public final static native int XSYNCZIP_getCompSizeOfEntry(long jarg1, String jarg2);
  public final static native int XSYNCZIP_getUncompSizeOfEntry(long jarg1, String jarg2);
  public final static native String XSYNCZIP_getEntryNameFromOffset(long jarg1, int jarg2);
  public final static native String XSYNCZIP_getEntryNameFromIdx(long jarg1, int jarg2);
  public final static native int XSYNCZIP_getEntryNameList(long jarg1, long jarg2);
  public final static native int XSYNCZIP_diplaySummary(long jarg1);
  /**
   * The entry calls take a second long plus an EntryHandle, the same long and wrapper pairing the
   * struct accessors use, so an EntryHandle from new_EntryHandle is passed here as both;
   * openEntryClone takes two such pairs.
   */
  public final static native int XSYNCZIP_openEntryByName(long jarg1, long jarg2, EntryHandle jarg3, String jarg4);
  public final static native int XSYNCZIP_openEntryByIdx(long jarg1, long jarg2, EntryHandle jarg3, int jarg4);
  public final static native int XSYNCZIP_openEntryClone(long jarg1, long jarg2, EntryHandle jarg3, long jarg4, EntryHandle jarg5);
  public final static native int XSYNCZIP_readEntry(long jarg1, long jarg2, EntryHandle jarg3, String jarg4);
  public final static native int XSYNCZIP_readEntryOffset(long jarg1, long jarg2, EntryHandle jarg3, int jarg4, String jarg5);
  /**
   * seekEntry carries its position as an int, so it has the same 2147483647 ceiling as
   * XSYNC_fseek.
   */
  public final static native int XSYNCZIP_seekEntry(long jarg1, long jarg2, EntryHandle jarg3, int jarg4, int jarg5);
  public final static native int XSYNCZIP_closeEntry(long jarg1, long jarg2, EntryHandle jarg3);
  public final static native int XSYNCZIP_prepareEntryToSeek(long jarg1, long jarg2, EntryHandle jarg3);
  public final static native int XSYNCZIP_getEntryDataByName(long jarg1, String jarg2, String jarg3);
  public final static native int XSYNCZIP_getEntryDataByIdx(long jarg1, int jarg2, String jarg3);
  /**
   * The getCrr* calls take only the zip handle, so what they report can depend on earlier calls
   * made with that same handle, such as the go* and goto* calls below; call order between them
   * matters.
   */
  public final static native int XSYNCZIP_getCrrEntryData(long jarg1, String jarg2);
  public final static native int XSYNCZIP_getCrrEntryIdx(long jarg1);
  public final static native String XSYNCZIP_getCrrEntryName(long jarg1);
  public final static native int XSYNCZIP_getCrrEntryOffset(long jarg1);
  public final static native int XSYNCZIP_getCrrEntryCompSize(long jarg1);
  public final static native int XSYNCZIP_getCrrEntryUncompSize(long jarg1);
  public final static native int XSYNCZIP_goNextEntry(long jarg1);
  public final static native int XSYNCZIP_goPrevEntry(long jarg1);
  public final static native int XSYNCZIP_goFirstEntry(long jarg1);
  public final static native int XSYNCZIP_gotoEntry(long jarg1, String jarg2);
  public final static native int XSYNCZIP_goEntryByIdx(long jarg1, int jarg2);
  public final static native int XSYNCZIP_goEntryByOffset(long jarg1, int jarg2);
  /**
   * Takes no arguments and returns nothing, so whatever it registers is not tied to any handle
   * passed elsewhere in this class.
   */
  public final static native void registerIOFuncPtrsForZlib();
  /**
   * These mirror the getEntryData* calls in taking a name or index plus a String and returning
   * only an int.
   */
  public final static native int XSYNCZIP_getAllEntryFiles(long jarg1, String jarg2);
  public final static native int XSYNCZIP_getEntryFileByName(long jarg1, String jarg2, String jarg3);
  public final static native int XSYNCZIP_getEntryFileByIdx(long jarg1, int jarg2, String jarg3);
  public final static native int XSYNCZIP_getCrrEntryFile(long jarg1, String jarg2);
  public final static native int XDRM_CRYPTO_BLKSIZE_get();
  public final static native int XDRM_SIGN_SIZE_get();
  public final static native int MAS_SIGN_SIZE_get();
  /**
   * XDRM_Initialize takes an XDRM_KEYOBJ wrapper with no long handle beside it, unlike the
   * XDRM_CNT_*, XDRM_HDR_*, XDRM_LIC_* and XDRM_UnInitialize calls below, which take only longs as
   * handles.
   */
  public final static native int XDRM_Initialize(String jarg1, XDRM_KEYOBJ jarg2, int jarg3);
  public final static native int XDRM_CNT_Decrypt(long jarg1, String jarg2, long jarg3, int jarg4);
  public final static native int XDRM_CNT_DecryptInit(long jarg1);
  public final static native int XDRM_HDR_GetMetaLength(long jarg1);
  public final static native int XDRM_HDR_Verify(long jarg1, String jarg2);
  public final static native int XDRM_LIC_Verify(long jarg1, long jarg2, String jarg3, String jarg4);
  public final static native int XDRM_UnInitialize(long jarg1);
  public final static native int XDRM_DIG_Check(int jarg1);
  /**
   * Data1 and Data4 travel as long and Data2 and Data3 as int; Java has no unsigned types, so
   * keeping a read value in the same Java type avoids sign changes, e.g. a long of 4294967295
   * becomes -1 if cast to int.
   */
  public final static native void XDRM_GUID_Data1_set(long jarg1, XDRM_GUID jarg1_, long jarg2);
  public final static native long XDRM_GUID_Data1_get(long jarg1, XDRM_GUID jarg1_);
  public final static native void XDRM_GUID_Data2_set(long jarg1, XDRM_GUID jarg1_, int jarg2);
  public final static native int XDRM_GUID_Data2_get(long jarg1, XDRM_GUID jarg1_);
  public final static native void XDRM_GUID_Data3_set(long jarg1, XDRM_GUID jarg1_, int jarg2);
  public final static native int XDRM_GUID_Data3_get(long jarg1, XDRM_GUID jarg1_);
  public final static native void XDRM_GUID_Data4_set(long jarg1, XDRM_GUID jarg1_, long jarg2);
  public final static native long XDRM_GUID_Data4_get(long jarg1, XDRM_GUID jarg1_);
  public final static native long new_XDRM_GUID();
  public final static native void delete_XDRM_GUID(long jarg1);
  /**
   * Each XDRMSYSTEMTIME field is its own native call, so reading all eight is eight crossings, and
   * nothing here makes them one atomic read.
   */
  public final static native void XDRMSYSTEMTIME_wYear_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wYear_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wMonth_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wMonth_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wDayOfWeek_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wDayOfWeek_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wDay_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wDay_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wHour_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wHour_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wMinute_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wMinute_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wSecond_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wSecond_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native void XDRMSYSTEMTIME_wMilliseconds_set(long jarg1, XDRMSYSTEMTIME jarg1_, int jarg2);
  public final static native int XDRMSYSTEMTIME_wMilliseconds_get(long jarg1, XDRMSYSTEMTIME jarg1_);
  public final static native long new_XDRMSYSTEMTIME();
  public final static native void delete_XDRMSYSTEMTIME(long jarg1);
  /**
   * Each half is a long; if the two form one 64-bit value, it is (high << 32) | low, e.g. high 1
   * and low 5 give 4294967301.
   */
  public final static native void XDRMFILETIME_dwLowDateTime_set(long jarg1, XDRMFILETIME jarg1_, long jarg2);
  public final static native long XDRMFILETIME_dwLowDateTime_get(long jarg1, XDRMFILETIME jarg1_);
  public final static native void XDRMFILETIME_dwHighDateTime_set(long jarg1, XDRMFILETIME jarg1_, long jarg2);
  public final static native long XDRMFILETIME_dwHighDateTime_get(long jarg1, XDRMFILETIME jarg1_);
  public final static native long new_XDRMFILETIME();
  public final static native void delete_XDRMFILETIME(long jarg1);
  public final static native int XDRM_ID_SIZE_get();
  /**
   * rgb is exchanged as a long, not a Java array, so its contents are not visible from Java
   * through these calls.
   */
  public final static native void XDRM_ID_rgb_set(long jarg1, XDRM_ID jarg1_, long jarg2);
  public final static native long XDRM_ID_rgb_get(long jarg1, XDRM_ID jarg1_);
  public final static native long new_XDRM_ID();
  public final static native void delete_XDRM_ID(long jarg1);
  /**
   * Key sizes are Java shorts, signed 16-bit, so the setters accept -32768 to 32767; narrowing a
   * larger int wraps, e.g. (short) 40000 is -25536.
   */
  public final static native void XDRM_KEYSIZE_nHdrKeySize_set(long jarg1, XDRM_KEYSIZE jarg1_, short jarg2);
  public final static native short XDRM_KEYSIZE_nHdrKeySize_get(long jarg1, XDRM_KEYSIZE jarg1_);
  public final static native void XDRM_KEYSIZE_nLicKeySize_set(long jarg1, XDRM_KEYSIZE jarg1_, short jarg2);
  public final static native short XDRM_KEYSIZE_nLicKeySize_get(long jarg1, XDRM_KEYSIZE jarg1_);
  public final static native void XDRM_KEYSIZE_nContentKeySize_set(long jarg1, XDRM_KEYSIZE jarg1_, short jarg2);
  public final static native short XDRM_KEYSIZE_nContentKeySize_get(long jarg1, XDRM_KEYSIZE jarg1_);
  public final static native void XDRM_KEYSIZE_nStatusKeySize_set(long jarg1, XDRM_KEYSIZE jarg1_, short jarg2);
  public final static native short XDRM_KEYSIZE_nStatusKeySize_get(long jarg1, XDRM_KEYSIZE jarg1_);
  public final static native long new_XDRM_KEYSIZE();
  public final static native void delete_XDRM_KEYSIZE(long jarg1);
  public final static native int MAX_MACHINE_SEED_SIZE_get();
  public final static native void XDRM_KEYOBJ_fKeyInited_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2);
  public final static native long XDRM_KEYOBJ_fKeyInited_get(long jarg1, XDRM_KEYOBJ jarg1_);
  /**
   * keysize is a nested struct: its setter takes it as handle plus wrapper like the outer object,
   * while its getter returns only a long handle.
   */
  public final static native void XDRM_KEYOBJ_keysize_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2, XDRM_KEYSIZE jarg3);
  public final static native long XDRM_KEYOBJ_keysize_get(long jarg1, XDRM_KEYOBJ jarg1_);
  public final static native void XDRM_KEYOBJ_nSeedSize_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2);
  public final static native long XDRM_KEYOBJ_nSeedSize_get(long jarg1, XDRM_KEYOBJ jarg1_);
  /**
   * lpSeed and nSeedSize are set through separate calls, so nothing on the Java side keeps them
   * consistent; a caller changing one must set the other too.
   */
  public final static native void XDRM_KEYOBJ_lpSeed_set(long jarg1, XDRM_KEYOBJ jarg1_, String jarg2);
  public final static native String XDRM_KEYOBJ_lpSeed_get(long jarg1, XDRM_KEYOBJ jarg1_);
  public final static native void XDRM_KEYOBJ_CEK_Hdr_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2);
  public final static native long XDRM_KEYOBJ_CEK_Hdr_get(long jarg1, XDRM_KEYOBJ jarg1_);
  public final static native void XDRM_KEYOBJ_CEK_Lic_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2);
  public final static native long XDRM_KEYOBJ_CEK_Lic_get(long jarg1, XDRM_KEYOBJ jarg1_);
  public final static native void XDRM_KEYOBJ_CEK_Content_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2);
  public final static native long XDRM_KEYOBJ_CEK_Content_get(long jarg1, XDRM_KEYOBJ jarg1_);
  public final static native void XDRM_KEYOBJ_CEK_Status_set(long jarg1, XDRM_KEYOBJ jarg1_, long jarg2);
  public final static native long XDRM_KEYOBJ_CEK_Status_get(long jarg1, XDRM_KEYOBJ jarg1_);
  public final static native int RC4_TABLESIZE_get();
  /**
   * State is a long handle while i and j are shorts; the three are read and written by separate
   * calls, so capturing the whole state means reading all three.
   */
  public final static native void XDRM_RC4_STATE_State_set(long jarg1, XDRM_RC4_STATE jarg1_, long jarg2);
  public final static native long XDRM_RC4_STATE_State_get(long jarg1, XDRM_RC4_STATE jarg1_);
  public final static native void XDRM_RC4_STATE_i_set(long jarg1, XDRM_RC4_STATE jarg1_, short jarg2);
  public final static native short XDRM_RC4_STATE_i_get(long jarg1, XDRM_RC4_STATE jarg1_);
  public final static native void XDRM_RC4_STATE_j_set(long jarg1, XDRM_RC4_STATE jarg1_, short jarg2);
  public final static native short XDRM_RC4_STATE_j_get(long jarg1, XDRM_RC4_STATE jarg1_);
  public final static native long new_XDRM_RC4_STATE();
  public final static native void delete_XDRM_RC4_STATE(long jarg1);
  /**
   * The context passed to XSYNC_Open and XSYNCZIP_Open exposes each field separately. Handles such
   * as m_pKeyObj, zipFile and pZipFile come back as bare longs with no wrapper, so no Java object
   * here holds them.
   */
  public final static native void XDRM_CTRL_CONTEXT_hOpenedFile_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, int jarg2);
  public final static native int XDRM_CTRL_CONTEXT_hOpenedFile_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  /**
   * bProtected, bLicValid and bDecryptInited are exchanged as long, not boolean.
   */
  public final static native void XDRM_CTRL_CONTEXT_bProtected_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_bProtected_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_bLicValid_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_bLicValid_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_dwXDRMHdrSize_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_dwXDRMHdrSize_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_dwXDRMLicSize_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_dwXDRMLicSize_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_dwHdrOffset_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_dwHdrOffset_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_m_pcMeta_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, String jarg2);
  public final static native String XDRM_CTRL_CONTEXT_m_pcMeta_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_m_pcLicense_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, String jarg2);
  public final static native String XDRM_CTRL_CONTEXT_m_pcLicense_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_m_nMetaLen_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, int jarg2);
  public final static native int XDRM_CTRL_CONTEXT_m_nMetaLen_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_m_nLicLen_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, int jarg2);
  public final static native int XDRM_CTRL_CONTEXT_m_nLicLen_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_bDecryptInited_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_bDecryptInited_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_strDomainName_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_strDomainName_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  /**
   * m_lFileSize is an int while the header and license sizes are longs, so a size above 2147483647
   * cannot be held in it.
   */
  public final static native void XDRM_CTRL_CONTEXT_m_lFileSize_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, int jarg2);
  public final static native int XDRM_CTRL_CONTEXT_m_lFileSize_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_m_pKeyObj_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_m_pKeyObj_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  /**
   * Like keysize above, the nested m_rc4State is set from a handle and wrapper pair but read back
   * only as a long.
   */
  public final static native void XDRM_CTRL_CONTEXT_m_rc4State_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2, XDRM_RC4_STATE jarg3);
  public final static native long XDRM_CTRL_CONTEXT_m_rc4State_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_zipFile_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_zipFile_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
  public final static native void XDRM_CTRL_CONTEXT_pZipFile_set(long jarg1, XDRM_CTRL_CONTEXT jarg1_, long jarg2);
  public final static native long XDRM_CTRL_CONTEXT_pZipFile_get(long jarg1, XDRM_CTRL_CONTEXT jarg1_);
}
