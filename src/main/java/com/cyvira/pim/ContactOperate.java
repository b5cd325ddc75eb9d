package com.cyvira.pim;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.dao.ContactDao;
import com.cyvira.pim.dao.IDao;
import com.cyvira.pim.objects.ContactStruct;
import com.cyvira.pim.vcard.EntryCommitter;
import com.cyvira.pim.vcard.VCardBuilder;
import com.cyvira.pim.vcard.VCardComposer;
import com.cyvira.pim.vcard.VCardConfig;
import com.cyvira.pim.vcard.VCardDataBuilder;
import com.cyvira.pim.vcard.VCardParser_V21;
import com.cyvira.pim.vcard.VCardParser_V30;
import com.cyvira.pim.vcard.VCardSourceDetector;
import com.cyvira.pim.vcard.VCardUtils;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.Log;
import com.solretra.R;
import com.solretra.format.ContactEntity;
import com.solretra.format.ObjectFormat;
import com.solretra.format.TBLFormatter;
import com.solretra.pim.vcard.exception.VCardException;
import com.solretra.pim.vcard.exception.VCardNestedException;
import com.solretra.pim.vcard.exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactOperate extends BaseOperate{
	 /**
	  * Number of contacts in the current import. importFromStandard and importFromYuLong set it,
	  * readOneVCardFile hands it to the 2.1 parser through setCount, and it is reported as
	  * import_count. It keeps its value between runs on the same instance.
	  */
	 int count = 0;
	 /**
	  * Passed to every VCardDataBuilder; nothing in this class changes it, so it stays 0.
	  */
	 int index = 0;
	 
	/**
	 * The CONTACT type also picks the snapshot path, because the import paths call
	 * FileOperate.getCyviRaFile(getContext(), getOperateType()).
	 */
	@Override
	public ENUM_TYPE getOperateType() {
		return ENUM_TYPE.CONTACT;
	}
	 
	public ContactOperate(FORMAT_TYPE type,Context context,BaseOpHandler bo) {
		super(type,context,bo); 
	}
	@Override
	public void BackupToStandard() {
		final String filename = FileOperate.getBackupFileName(BaseOperate.FORMAT_TYPE.STANDARD, ENUM_TYPE.CONTACT,getContext());
		final VCardComposer composer = new VCardComposer(getContext());
		IDao<ContactStruct> dao = new ContactDao(getContext());
		IDao.Todo<ContactStruct> todo = new IDao.Todo<ContactStruct>(){
			@Override
			public boolean exec(ContactStruct t, int cur,int max)  throws IOException {
			 
				// Null entries are skipped but still move the progress bar, so progress reaches
				// max even when some rows fail to load.
				if (t != null){
					FileOperate.appendWriteFile(filename,composer.createContactsVcard(t).getBytes());
				}
				progress(cur, max, PROGRESS_BACKUPING); 
				return true;
			}
		};
		try {
			// This local count hides the field. Its value is what enumAllTodo returns, and 0 means
			// nothing was written, which is reported as NOTHING_TODO.
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0){
				backuperror(filename,BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			}else{
				// A stop during enumeration still leaves a partly written file, and backupstop
				// receives its name.
				if (isStop()){
					backupstop(filename);
				}else{ 
					Bundle b = new Bundle();
					b.putString("backfile",filename);
					b.putInt("count", count);
					succeed(b);
				}
			}
		} catch (Throwable e) { 
			// Any failure, including an IOException thrown from the callback's write, is reported
			// as FILE_WRITE_ERROR.
			backuperror(filename,BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}
	}

	@Override
	public void BackupToYULONG() {
		final File f = new File(FileOperate.getYuLongBackupFilePath(getContext()));
		// Creates the output directory when it is missing, before TBLFormatter writes into it.
		if(!f.exists() || !f.isDirectory()){
			f.mkdirs();
		}

		IDao<ContactStruct> dao = new ContactDao(getContext());
		final List<ContactEntity> allCeList = new ArrayList<ContactEntity>();
		IDao.Todo<ContactStruct> todo = new IDao.Todo<ContactStruct>(){
			@Override
			public boolean exec(ContactStruct t, int cur,int max) throws IOException{
			 
				allCeList.add(ObjectFormat.ContactFormatToYulong(t));
				progress(cur, max, PROGRESS_BACKUPING); 
				return true;
			}
		};
		try{
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0){
				backuperror(FileOperate.getYuLongBackupFilePath(getContext()),BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			}else{
				// Formatting runs before the stop check, so a stop requested during enumeration
				// still produces TBL output before backupstop is reported.
				TBLFormatter.formatContact2TBL(getContext(), f.getAbsolutePath(), allCeList, getHandler());
				if (isStop()){
					backupstop(FileOperate.getYuLongBackupFilePath(getContext()));
				}else{ 
					Bundle b = new Bundle();
					b.putString("backfile",FileOperate.getYuLongBackupFilePath(getContext()));
					b.putInt("count", count);
					succeed(b);
				}
			}
		} catch (Throwable e) { 
			backuperror(FileOperate.getYuLongBackupFilePath(getContext()),BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}
	}

	@Override
	public void importFromStandard(File fromFile,String pwd) { 
		int reverted = 0 ;
		int imported = 0 ;
		VCardSourceDetector detector = new VCardSourceDetector();
		final List<ContactStruct> contactList = new ArrayList<ContactStruct>();
		List<ContactStruct> addList = new ArrayList<ContactStruct>();
		
		// The vCard type comes from the config_import_vcard_type string resource, and the charset
		// given to the parser is fixed to iso-8859-1.
		int vcardType = VCardConfig.getVCardTypeFromString(getContext().getString(R.string.config_import_vcard_type));
		String charset = "iso-8859-1";
		VCardDataBuilder builder = new  VCardDataBuilder(getContext(),null,null, false, vcardType, index,getHandler());
		IDao<ContactStruct> dao = new ContactDao(getContext());
		// Overriding onEntryCreated keeps each parsed entry in memory instead of committing it.
		// Returning true lets the builder go on to the next entry.
		EntryCommitter ec = new EntryCommitter(getContext().getContentResolver()){
			public boolean onEntryCreated(ContactStruct contactStruct) {
				contactList.add(contactStruct);
				return true;
			};
		};
		if (isStop()){
			stop();
		}else{
			builder.addEntryHandler(ec);
			try{
				// The path overload passes the file through decryptAES before parsing. With
				// doesCount false, the parser does not overwrite count.
				readOneVCardFile(fromFile.getAbsolutePath(), charset, builder,detector, false, null,false);
				// The number of parsed entries becomes the progress max and the reported
				// import_count.
				count = contactList.size();
				if (count == 0){
					error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);  
					return;
				}
				for (ContactStruct contactStruct : contactList) {
					if (isStop()){
						stop(); 
						return;
					}else{
						// exist returns -1 when no local contact has this display name. Matching
						// is by name only, so two different people with the same name are merged.
						int id = ((ContactDao)dao).exist( contactStruct.getDisplayName());
						if (id == -1 ){
							imported ++;
							addList.add(contactStruct);
						}else{
							// Progress moves here only for merged entries; inserted ones are
							// counted later as reverted + i.
							progress(reverted ++, count, PROGRESS_IMPORTING);
					 
							ContactStruct cs = dao.getEntityByid(id);
							try{
								// imported grows only when addOnExist returns true. A provider
								// failure ends the whole import with PARSE_ERROR, and contacts
								// merged before it stay merged.
								boolean b = ((ContactDao)dao).addOnExist( cs, contactStruct);
								if (b)imported ++;
							}catch(RemoteException e){
								error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
								e.printStackTrace();
								return;
							}catch ( OperationApplicationException e){
								error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
								e.printStackTrace();
								return;
							}
						}
					}
				}
				int m = 50;
				ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < addList.size(); i++) {  
					if (isStop()){
						stop();
						return;
					}else{
						((ContactDao)dao).add(addList.get(i), oplist, oplist.size());
						// && binds tighter than ||, so a batch is applied when i is a multiple of
						// 50 and operations are pending, or at the last entry. With 120 entries
						// the flushes fall at i = 0, 50, 100 and 119. The first batch therefore
						// holds one contact, the next two hold 50 each and the last holds 19.
						if (i % m == 0 && oplist.size() != 0 || i  == addList.size() - 1){
							try { 
								// A failed batch ends the import with PARSE_ERROR, as a failed merge
								// does; batches applied before it stay inserted.
								getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY,oplist);
							} catch (RemoteException e) {
								error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
								e.printStackTrace();
								return;
							} catch (OperationApplicationException e) {
								error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
								e.printStackTrace();
								return;
							}finally{
								// Inserted entries continue the bar after the merged ones:
								// reverted merges plus i inserts so far, out of count.
								progress(reverted + i,count, PROGRESS_IMPORTING);
								oplist.clear();
							}
						}
					}
				}	
				// The group step runs after all inserts. Any failure in it is logged and does not
				// fail the import.
				try{
					((ContactDao)dao).insertMotoGroup();
				}catch(Exception e){
					e.printStackTrace();
				}
			} catch(VCardNestedException e){
				e.printStackTrace();
				error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
				return;
			} catch (FileNotFoundException e) {
				error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND); 
				e.printStackTrace();
				return;
			} catch (IOException e) {
				error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
				e.printStackTrace();
				return;
			} catch (VCardException e){
				error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
				e.printStackTrace();
				return;
			}
			if (isStop()){
				stop(); 
				return;
			}
			Bundle b = new Bundle();
			b.putInt("import_count", count);
			b.putInt("inport_sum", imported);
			succeed(b);
		}

	}
    /**
     * Tries the vCard 2.1 parser first and switches to the 3.0 parser when a VCardVersionException
     * is raised. It returns false when the 2.1 parse reports it did not finish, or when a stop was
     * requested during the 3.0 parse.
     */
    private boolean readOneVCardFile(final InputStream attachedIs,
            final String vcardCharsetString,
            final VCardBuilder builder,
            final VCardSourceDetector detector,
            final boolean throwNestedException, List<String> errorFileNameList,boolean doesCount)
    throws IOException, FileNotFoundException, VCardException {
        // A null stream becomes an IOException, which every caller reports as PARSE_ERROR.
        if (attachedIs == null) {
            throw new IOException();
        }
        InputStream is = attachedIs;
        VCardParser_V21 v21Parser = new VCardParser_V21(detector,getContext(),this);
        // The parser receives the current count and this operation. When doesCount is true, count
        // is replaced afterwards by getOneFileNumber.
        v21Parser.setCount(count);
        try {
            try {
                if (!v21Parser.parse(is, vcardCharsetString, builder)) {
                    // After an unfinished parse, count is refreshed only if no stop was requested.
                    if (!isStop() && doesCount)count = v21Parser.getOneFileNumber();
                    return false; 
                }
                if (doesCount)count = v21Parser.getOneFileNumber();
                return true; 
            } catch (VCardVersionException e1) {
                // Both callers pass a ByteArrayInputStream, which reset rewinds to the start for
                // the vCard 3.0 parser.
                is.reset();
                final VCardParser_V30 parser = new VCardParser_V30(getContext(),this);
                try {
                    parser.parse(is, vcardCharsetString, builder);
                    return !isStop();
                } catch (VCardVersionException e2) {
                    // A version error from the 3.0 parser as well means the version is
                    // unsupported, and callers report it as PARSE_ERROR.
                    throw new VCardException("vCard with unspported version.");
                }
            }
        } finally {
            // finally closes whatever stream is still held, on success and on failure alike.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Opens the file and passes it through decryptAES from BaseOperate before parsing. A
     * FileNotFoundException from the open reaches the caller, which reports FILE_NOT_FOUND.
     */
    private boolean readOneVCardFile(final String canonicalPath,
            final String vcardCharsetString,
            final VCardBuilder builder,
            final VCardSourceDetector detector,
            final boolean throwNestedException, List<String> errorFileNameList,boolean doesCount)
    throws IOException, FileNotFoundException, VCardException {
        final FileInputStream fis = new FileInputStream(canonicalPath);
        InputStream is;
        is = decryptAES(fis); 
        return readOneVCardFile(is, vcardCharsetString, builder, detector,
                throwNestedException,errorFileNameList,doesCount);
    }
    /**
     * Byte data is parsed as given, with no decryption step, unlike the path overload.
     */
    private boolean readOneVCardFile(final byte[] data,
            final String vcardCharsetString,
            final VCardBuilder builder,
            final VCardSourceDetector detector,
            final boolean throwNestedException, List<String> errorFileNameList,boolean doesCount)
    throws IOException, FileNotFoundException, VCardException {
        final InputStream is = new ByteArrayInputStream(data);
        return readOneVCardFile(is, vcardCharsetString, builder, detector,
                throwNestedException,errorFileNameList,doesCount);
    }

	@Override
	public void BackUpToByteData() {
		final	String file = FileOperate.getCyviRaFile(getContext(),ENUM_TYPE.CONTACT);
		final String filename = FileOperate.getCacheFileName(getContext(),ENUM_TYPE.CONTACT);
		final List<ContactStruct> clist = new ArrayList<ContactStruct>();
		File f = new File(filename);
		// The cache file must be deleted first because appendWriteFile adds to it. Otherwise
		// leftovers from an earlier stopped run would remain at its start.
		if (f.exists())f.delete();
		final VCardComposer composer = new VCardComposer(getContext());
		IDao<ContactStruct> dao = new ContactDao(getContext());
		IDao.Todo<ContactStruct> todo = new IDao.Todo<ContactStruct>(){
			@Override
			public boolean exec(ContactStruct t, int cur,int max) throws IOException {
				clist.add(t); 
				// Enumeration fills the first half of the bar: cur/2 against max, so 40 of 100
				// shows 20.
				progress(cur/2, max, PROGRESS_BACKUPING); 
				return true;
			}
		};
		// Sorts by lower-cased display name. Any exception, such as one from a null name, makes
		// that pair compare equal instead of aborting the sort.
		Comparator<ContactStruct> byName = new Comparator<ContactStruct>(){
			@Override
			public int compare(ContactStruct arg0, ContactStruct arg1) {
				int t = 0;
				try{
					t = arg0.getDisplayName().toLowerCase().compareTo(arg1.getDisplayName().toLowerCase());
				}catch(Exception e){}
				return t;
			} 
		};
		try {
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0){
				backuperror(filename,BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			}else{
				if (isStop()){
					backupstop(filename);
				}else{ 
					Collections.sort(clist, byName);
					for (int i = 0; i < clist.size(); i++) {
						ContactStruct contact = clist.get(i);
						if (contact != null){
							String vcard = composer.createContactsVcard(contact,false); 
							try {
								// A failed write stops the loop at once. The snapshot is left
								// untouched and only the partial cache file remains.
								FileOperate.appendWriteFile(filename ,vcard.getBytes()); 
							}catch (IOException e) { 
								backuperror(filename,BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
								e.printStackTrace();
								return ;
							} 
						}
						// Writing fills the second half of the bar: with 100 contacts, i = 0 shows
						// 50 and i = 99 shows 99.
						progress((clist.size() + i) / 2, clist.size(), PROGRESS_BACKUPING); 
					} 
					if (isStop()){
						backupstop(filename);
						return;
					}
					Bundle b = new Bundle();
					// The bundle names the final snapshot path, not the cache file.
					b.putString("backfile",file);
					b.putInt("count", count);
					File snapshot = new File(file);
					// The old snapshot is removed so that the renamed cache file can take its
					// place.
					if (snapshot.exists())snapshot.delete();
					f.renameTo(snapshot);
					succeed(b);
				}
			}
		} catch (Throwable e) { 
			backuperror(filename,BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Always returns 0.
	 */
	public int haveDataChange( ){
		return 0;
	}
	
	@Override
	public void importFromByteData(byte[] data)  { 
		// Payloads shorter than 10 bytes are treated as empty and reported as NOTHING_TODO.
		if (data == null || data.length < 10){
			error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
		}else{ 
			int progress = 0;
			VCardSourceDetector detector = new VCardSourceDetector();
			final List<ContactStruct> addList = new ArrayList<ContactStruct>();
			// Holds the ids of local contacts matched by incoming entries, each preceded by a
			// comma, for example ",12,40". Membership looks for ",id," in it with a comma appended,
			// so id 1 is not taken for 12.
			final StringBuffer existIds = new StringBuffer(); 
			final List<ContactStruct> delList = new ArrayList<ContactStruct>();
			File backCachefile = new File(FileOperate.getCyviRaFile(getContext(), getOperateType())); 
			// Checked before any writes, because addList later appends to this same snapshot file.
			final boolean haveCache = backCachefile.exists();
			
			int vcardType = VCardConfig.getVCardTypeFromString(getContext().getString(R.string.config_import_vcard_type));
			String charset = "iso-8859-1";
			VCardDataBuilder builder = new  VCardDataBuilder(getContext(),null,null, false, vcardType, index,getHandler());
			final IDao<ContactStruct> dao = new ContactDao(getContext());
			
			if (isStop()){
				stop();
			}else{
				// This handler runs inside readOneVCardFile below, so addList, delList and
				// existIds are filled only during that call. The size logged just after is taken
				// before parsing starts.
				EntryCommitter ec = new EntryCommitter(getContext().getContentResolver()){
					public boolean onEntryCreated(ContactStruct contactStruct ) {
						boolean bt = false;
						if (contactStruct != null){
							ContactDao cdao = (ContactDao) dao;
							// Local ids sharing the display name; none means the entry is new.
							int[] ids = cdao.getIdsByName(contactStruct.getDisplayName());
							if(contactStruct.getDisplayName().equals("Jordan")) Log.p("ids : " + ids.length);
							if (ids == null || ids.length == 0)
							{
								addList.add(contactStruct);
							}
							else{
								boolean exist = false;
								for (int id : ids) {
									ContactStruct cs = dao.getEntityByid(id);
									if (cs != null){  
										// On a match, cs is taken back out of delList in case an
										// earlier incoming entry with the same name had queued it
										// for deletion.
										if (cs.equals(contactStruct)){
											exist = true;
											if ((existIds + ",").indexOf("," + id + ",") > -1){
												
											}else{
												existIds.append(",");
												existIds.append(id);
												int tmp = delList.indexOf(cs);
												if (tmp != -1)
													delList.remove(tmp);
											} 
										}else{
											// A same-named local contact that differs is queued
											// for deletion unless some incoming entry already
											// matched its id. For example, local "A" with phone 1
											// and incoming "A" with phone 2 give one deletion and
											// one insert.
											if (delList.indexOf(cs) == -1  && (existIds + ",").indexOf("," + id + ",") == -1)
												delList.add(cs);
										}
									}
								}
								if (exist == false){
									
									addList.add(contactStruct);
								}
							}
							bt = true;
						}
						return bt;
					};
				};
				Log.i("yy", "delete list size : " + delList.size());
				if (isStop()){
					stop();
				}else{
					builder.addEntryHandler(ec);
					try {
							readOneVCardFile(data, charset, builder, detector, false, null,false); 
							if (isStop()){
								stop(); 
								return;
							}else{
								if (haveCache){ 
									// The snapshot pass runs only when a snapshot exists and the
									// local store holds contacts. It uses its own builder so that
									// the first handler does not run again.
									if (dao.getCount() > 0){
										VCardDataBuilder builder1 = new  VCardDataBuilder(getContext(),null,null, false, vcardType, index,getHandler());
										EntryCommitter ecfile = new EntryCommitter(getContext().getContentResolver()){
											public boolean onEntryCreated(ContactStruct contactStruct) {
												int[] ids;
												// substring(1) drops the leading comma, so ",12,40"
												// is passed as "12,40".
												if (existIds.toString().length() > 0){
													ids = ((ContactDao) dao).isExistForIds(contactStruct, existIds.toString().substring(1,existIds.toString().length()));
												}else{
													ids = ((ContactDao) dao).getIdsByName(contactStruct.getDisplayName());
												}
												 
												if (ids!= null && ids.length > 0) {
													for (int id : ids) {
														ContactStruct cs = dao.getEntityByid(id); 
														if (cs!= null ){
															if (cs.equals(contactStruct)){
																// buildDelFile runs before the queue check, so the
																// entry is written to the deletion file whether or
																// not it is queued here. The loop ends at the first
																// equal candidate.
																buildDelFile(contactStruct);
																if (delList.indexOf(cs) == -1 && (existIds + ",").indexOf("," + id + ",") == -1)
																	delList.add(cs);
																return true;
															} 
														} 
													}
												}
												return true;
											};
										};
										builder1.addEntryHandler(ecfile);
										if (isStop()){
											stop();
											return;
										}else{
											readOneVCardFile(backCachefile.getAbsolutePath(), charset, builder1,detector, false, null,false); 
										} 
									}
								}
								Log.i("yy", "delete list size ! " + delList.size());
								// cnt is the progress max for both steps: deletions occupy
								// positions 0 to delList.size() - 1, and addList continues from
								// delList.size().
								int cnt = addList.size() + delList.size();
								for (ContactStruct cs : delList) {
									if (isStop()){
										stop();
										return;
									}else{
										dao.delete(cs.getId());
										progress(progress ++,cnt, PROGRESS_IMPORTING);
									}
								}
								// addList may throw after some batches are applied. That reaches
								// the generic catch below as PARSE_ERROR, by which time the
								// deletions have already run.
								addList(addList, (ContactDao)dao,delList.size(), cnt);
								if (isStop()){
									stop();
									return;
								}else{
									progress += addList.size();
								}
								try{
									((ContactDao)dao).insertMotoGroup();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
					} catch (VCardNestedException e ) {
						e.printStackTrace();
						error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
						return;
					} catch (FileNotFoundException e) {
						error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND); 
						e.printStackTrace();
						return;
					} catch (IOException e) {
						error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
						e.printStackTrace();
						return;
					} catch (VCardException e){
						error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
						e.printStackTrace();
						return;
					}catch (Exception e){
						error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
						e.printStackTrace();
						return ;
					}
					if (isStop()){
						stop(); 
						return;
					}
					// inport_sum is the number of entries queued for insert, and deleted is the
					// number of contacts removed.
					Bundle b = new Bundle();
					b.putInt("inport_sum", addList.size());
					b.putInt("deleted",delList.size() );
					b.putInt("import_count", count);
					succeed(b); 
				}
			}
		}
	
	}
	/**
	 * Appends one vCard per call to the contact deletion file from getDelFileName, so the file
	 * builds up across calls. Write failures are only logged.
	 */
	protected void buildDelFile(ContactStruct contactStruct){ 
		final VCardComposer composer = new VCardComposer(getContext());
		final	String filename = FileOperate.getDelFileName(ENUM_TYPE.CONTACT,getContext());
		try {
			FileOperate.appendWriteFile(filename ,composer.createContactsVcard(contactStruct,false).getBytes());
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
	
	@Override
	public void importFromYuLong(File fromFile) {
		if (!fromFile.exists()){
			error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND); 
		}else{
			List<ContactEntity> allCeList = TBLFormatter.formatContactFromTBL(
					fromFile.getAbsolutePath(), getContext(), getHandler());
			if(allCeList == null || allCeList.size() == 0){
				error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO); 
			}else{
				IDao<ContactStruct> dao = new ContactDao(getContext());
				int reverted = 0 ;
				int imported = 0 ;
				count = allCeList.size();
				for (ContactEntity entity : allCeList) {
					// Entries that convert to null are skipped without moving the progress bar.
					ContactStruct cs = ObjectFormat.YLFormatToContactStruct(entity, null, null, null, null, null);
					if (cs != null){
						progress(reverted ++, count, PROGRESS_IMPORTING);
						if (isStop()){
							stop();
							return;
						}else{
							int id = ((ContactDao)dao).exist( cs.getDisplayName());
							if (id == -1 ){
								imported ++;
								// imported is counted before the insert, and an insert failure
								// ends the import with PARSE_ERROR.
								try {
									dao.add(cs);
								} catch (Exception e) {
									e.printStackTrace();
									error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
									return;
								}
							}else{ 
								ContactStruct existing = dao.getEntityByid(id);
								try{
									boolean b = ((ContactDao)dao).addOnExist( existing, cs);
									if (b)imported ++;
								}catch(RemoteException e){
									error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
									e.printStackTrace();
									return;
								}catch ( OperationApplicationException e){
									error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR); 
									e.printStackTrace();
									return;
								}
							}
						}
					}
				}	
				if (isStop()){
					stop();
					return;
				}
				Bundle b = new Bundle();
				b.putInt("import_count", count);
				b.putInt("inport_sum", imported);
				succeed(b);
			}
		}
	}
	 
	/**
	 * Inserts contacts in batches of 50, each applied as one applyBatch. After each batch is
	 * applied, its contacts' vCards are appended to the net backup snapshot so that the next sync
	 * sees them. cur is the progress offset and cnt the progress max. Exceptions propagate to the
	 * caller, and contacts from batches already applied stay inserted.
	 */
	public void addList(List<ContactStruct> list,ContactDao dao,int cur,final int cnt) throws Exception{
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		int num = 50 ;
		String tofile;
		VCardComposer composer = new VCardComposer(getContext());
		// The outer loop runs ceil(size / 50) times: 120 contacts give 3 batches, 100 give 2, and
		// an empty list gives none.
		for (int i = 0; (list.size() % num == 0 && i < list.size() / num ) || (list.size() % num > 0 && i < list.size() / num + 1  );
				i++) {
			int x = 0;
			List<Integer> toFileList = new ArrayList<Integer>();
			// Full batches take 50 contacts and the last takes size % 50, which is 20 when there
			// are 120.
			for (int j = 0; ( i == list.size()/num && j < list.size() % num) || (i < list.size()/num && j < num ) ; j++) {
				// On stop the method returns at once, so the operations built for the current
				// batch are never applied or written.
				if (getHandler().isStop()){
					return;
				}
				ContactStruct item = list.get(i*num + j);  
				
				// Same account as ContactDao.add(item, list, start): local-contacts under isMoto882Local.
				Account mAccount = item.getmAccount();
				if (YyPlatform.isMoto882Local()) mAccount = new Account("local-contacts", "com.local.contacts");
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI);
				// withYieldAllowed lets the provider yield between operations during these long
				// batches.
				builder.withYieldAllowed(true);
				if (mAccount != null) {
					builder.withValue(RawContacts.ACCOUNT_NAME, mAccount.name);
					builder.withValue(RawContacts.ACCOUNT_TYPE, mAccount.type);
				}else{
					builder.withValue(RawContacts.ACCOUNT_NAME, null);
					builder.withValue(RawContacts.ACCOUNT_TYPE, null);
				}
				builder.withYieldAllowed(true);
				Log.i("yy","builder is null : " + (builder == null) + "  list i snull : " +(operationList == null));
				operationList.add(builder.build());
				
				
				// name
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				// x is the index in operationList of this contact's raw contact insert. The back
				// reference puts its new id into this row when the batch is applied, and x starts
				// at 0 for each batch.
				builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, x);
				builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				// On the Samsung API the whole display name goes into DATA2, the given-name
				// column, instead of the split name parts.
				if(YyPlatform.isSamSungAPI()){
					builder.withValue(Data.DATA2, item.getDisplayName());
				}
				else {
					builder.withValue(StructuredName.GIVEN_NAME, item.getGivenName());
					builder.withValue(StructuredName.FAMILY_NAME,item.getFamilyName()); 
					builder.withValue(StructuredName.MIDDLE_NAME,item.getMiddleName()); 
					builder.withValue(StructuredName.PREFIX , item.getPrefix()); 
					builder.withValue(StructuredName.SUFFIX , item.getSuffix()); 
					builder.withValue(StructuredName.PHONETIC_GIVEN_NAME , item.getPhoneticGivenName()); 
					builder.withValue(StructuredName.PHONETIC_FAMILY_NAME , item.getPhoneticFamilyName()); 
					builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME , item.getPhoneticMiddleName());  
				} 
				builder.withValue(StructuredName.DISPLAY_NAME, item.getDisplayName());
				operationList.add(builder.build());
				
				// nickname
				if (item.getNickNameList() != null && item.getNickNameList().size() > 0) {
					boolean first = true;
					for (String nickName : item.getNickNameList()) {
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Nickname.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
						builder.withValue(Nickname.TYPE,Nickname.TYPE_DEFAULT);
						builder.withValue(Nickname.NAME, nickName);
						// Only the first nickname is marked primary.
						if(first){
							builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
							first = false;
						}
						operationList.add(builder.build());
					}

				}

				// phone
				if (item.getPhoneList() != null) {

					for (ContactStruct.PhoneData phoneData : item.getPhoneList()) {
						builder = ContentProviderOperation
								.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Phone.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						builder.withValue(Phone.TYPE, phoneData.type);
						if (phoneData.type == Phone.TYPE_CUSTOM){
							builder.withValue(Phone.LABEL, phoneData.label);
						}
						builder.withValue(Phone.NUMBER, phoneData.data);
						if(phoneData.isPrimary){
							builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
						}
						operationList.add(builder.build());
					}
				}

				// organization
				if (item.getOrganizationList() != null) {
					boolean first = true;
					for (ContactStruct.OrganizationData organizationData : item.getOrganizationList()) {
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Organization.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
						builder.withValue(Organization.TYPE, organizationData.type);
						builder.withValue(Organization.COMPANY, organizationData.companyName);
						builder.withValue(Organization.TITLE, organizationData.positionName);
						if(first){
							builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
							first = false;
						}
						operationList.add(builder.build());
					}
				}

				// email
				if (item.getEmailList() != null) {
					for(ContactStruct.EmailData emailData : item.getEmailList()){
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Email.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

						builder.withValue(Email.TYPE, emailData.type);
						if (emailData.type == Email.TYPE_CUSTOM){
							builder.withValue(Email.LABEL, emailData.label);
						}
						builder.withValue(Email.ADDRESS, emailData.data);
						if(emailData.isPrimary){
							builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
						}
						operationList.add(builder.build());
					}
				}

				// postal address
				if(item.getPostalList()!=null){
					for(ContactStruct.PostalData postalData : item.getPostalList()) {
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						VCardUtils.insertStructuredPostalDataUsingContactsStruct(VCardConfig.VCARD_TYPE_DEFAULT, builder, postalData, x, true);
						operationList.add(builder.build());
					}
				}
				
				//Im
				if(item.getmImList() != null){
					for(ContactStruct.ImData imData : item.getmImList()) {
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Im.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                        
						builder.withValue(Im.PROTOCOL, imData.type);
						if (imData.type == Im.PROTOCOL_CUSTOM){
							builder.withValue(Im.CUSTOM_PROTOCOL, imData.label);
						}
						builder.withValue(Im.DATA, imData.data);
						if(imData.isPrimary){
							builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
						}
						operationList.add(builder.build()); 
					}
				}

				// note
				if (item.getNotes() != null) {
					for(String note : item.getNotes()){
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Note.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
						builder.withValue(Note.NOTE, note);
						
						operationList.add(builder.build());
					}
				}

				// photo
				if (item.getPhotoList() != null) {

					boolean first = true;
					for(ContactStruct.PhotoData photoData : item.getPhotoList()){
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Photo.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
						builder.withValue(Photo.PHOTO, photoData.photoBytes);
						if(first){
							builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
							first = false;
						}
						operationList.add(builder.build());
					}
				}


				//website
				if(item.getmWebsiteList() != null){
					for(String website : item.getmWebsiteList()){
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Website.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
						builder.withValue(Website.URL, website);
						builder.withValue(Website.TYPE, Website.TYPE_HOME);
						operationList.add(builder.build());
					}
				}
				// The birthday is normalised by formatBirthDay and stored back in the item, so the
				// vCard later appended to the snapshot carries the normalised value. An empty
				// result inserts no event row.
				item.setmBirthday(ContactDao.formatBirthDay(item.getBirthday()));
				if(!TextUtils.isEmpty(item.getBirthday())){
					
					builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
					builder.withYieldAllowed(true);
					 
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, x);
					
					builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event .CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, item.getBirthday());
					builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE,ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY );
					operationList.add(builder.build());
				}
				
				// group membership
				if (item.getmGroupList() != null) {
					
					// On Moto group platforms no membership row is inserted. Instead the group id,
					// getGroupContact() and the display name go to addMotoGroup, and both callers
					// run insertMotoGroup afterwards. Groups whose id lookup returns null are
					// skipped.
					if(YyPlatform. isMotoGroup()){
						for (String group : item.getmGroupList()) {
							String[] grouptmp = new String[3];
							grouptmp[0] = dao.getGroupIdByName(group); 
							if(grouptmp[0] != null){
								grouptmp[1] = dao.getGroupContact();
								grouptmp[2] = item.getDisplayName();
								dao.addMotoGroup(grouptmp);
							}
						} 
					}else{
						for (String group : item.getmGroupList()) {
							builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
							builder.withYieldAllowed(true);
							builder.withValueBackReference(CommonDataKinds.GroupMembership.RAW_CONTACT_ID, x);
							builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
							builder.withValue(GroupMembership.GROUP_ROW_ID, dao.getGroupIdByName(group));
							operationList.add(builder.build());
						}
					}
				}
				// back-reference index of the next contact's raw contact insert
				x = operationList.size();
				  
				// Records which list entries went into this batch, so that only they are written
				// to the snapshot after it is applied.
				toFileList.add(i*num +j); 
			}
			// Progress marks the start of the batch. With cur 3 and cnt 123, batches 0, 1 and 2
			// show 3, 53 and 103, and the value is clamped to cnt once i*50 exceeds it.
			final int curnum = (i*50 > cnt)?cnt:(i*50 + cur);
			// Posting to the handler makes onProgress run on the handler's thread rather than on
			// this worker.
			getHandler().post(new Runnable(){
				public void run() {
					getHandler().onProgress(curnum,cnt,PROGRESS_IMPORTING);
				}
			});
			// If applyBatch throws, the exception leaves the method, and this batch's vCards are
			// not added to the snapshot.
			getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			
			
			
			tofile = FileOperate.getCyviRaFile(getContext(), getOperateType());
			for (Integer index : toFileList) {
				FileOperate.appendWriteFile(tofile ,composer.createContactsVcard(list.get(index)).getBytes());
			}
			toFileList.clear();
			// Clearing both lists makes the next batch start fresh, which keeps back-reference
			// indexes starting at 0.
			operationList.clear();
		}
	} 

}
