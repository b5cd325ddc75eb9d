/*
 * Groups the filter, history, phrase, folder and batch lists of an SMS configuration in public
 * fields, with no logic.
 */
package com.solretra.format;

import java.util.List;

public class SmsConfigEntity {
	public List<SmsFilterEntity>  filterEntities;
	public List<SmsHistoryEntity> historyEntities;
	public List<SmsPhraseEntity>  phraseEntities;
	public List<SmsFolderEntity>  folderEntities;
	public List<SmsBatchEntity>   batchEntities;
}
