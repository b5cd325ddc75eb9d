/*
 * Stand-in for the vendor native library "yulong" that com.solretra.format.TBLFormatter loads,
 * which cannot be had. It gives the native getSize, toBytes and fromBytes of the
 * com.solretra.format entities that TBLFormatter calls (contacts, SMS, SMS settings, calls and
 * calendar), so that the Coolpad .tbl backups can be written and read back.
 *
 * Every record has a fixed size. Fields are written in the order of the tables below, little-endian:
 * int 4 bytes, char 2, byte 1; a String is a 2-byte length (0xFFFF for null) followed by room for
 * cap UTF-16 units; a DBDateTime is a presence byte followed by its eight ints; a String[] or byte[]
 * is a count byte (0xFF for null) followed by cap slots. Longer values are cut to fit.
 * A calendar record is followed by as many ContactNameInfo and ContactMethodInfo records as its
 * mContactNameCount and mContactMethodCount say, taken from its two lists (blank when missing).
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
	const char *name;
	char kind; /* I int, B byte, C char, S String, D DBDateTime, T String[], Y byte[], 0 end */
	int cap;   /* S: UTF-16 units; T, Y: slots */
	int sub;   /* T: UTF-16 units of each slot */
} Field;

static const Field DATE_TIME[] = {
	{"mYear", 'I'}, {"mMonth", 'I'}, {"mDay", 'I'}, {"mHour", 'I'}, {"mMinute", 'I'},
	{"mSecond", 'I'}, {"mMilliseconds", 'I'}, {"mTimeZone", 'I'}, {0}
};

static const Field CONTACT[] = {
	{"mContactID", 'I'}, {"mName", 'S', 64}, {"mNickName", 'S', 64}, {"mGender", 'B'},
	{"mBirthday", 'D'}, {"mTel", 'T', 8, 32}, {"mTelType", 'Y', 8}, {"mTelDescribe", 'T', 8, 32},
	{"mDefaultTel", 'I'}, {"mEmail", 'T', 2, 64}, {"mEmailType", 'Y', 2}, {"mDefaultEmail", 'I'},
	{"mOrganization", 'S', 64}, {"mTitle", 'S', 64}, {"mURL", 'S', 128},
	{"mOfficeCountry", 'S', 32}, {"mOfficeProvince", 'S', 32}, {"mOfficeCity", 'S', 32},
	{"mOfficeAddress", 'S', 128}, {"mOfficePostcode", 'S', 16},
	{"mHouseCountry", 'S', 32}, {"mHouseProvince", 'S', 32}, {"mHouseCity", 'S', 32},
	{"mHouseAddress", 'S', 128}, {"mHousePostcode", 'S', 16},
	{"mFlash", 'B'}, {"mRing", 'S', 128}, {"mSmsRing", 'S', 128}, {"mLocalizer", 'S', 64},
	{"mLocalizer9Num", 'S', 64}, {"mIMQ", 'S', 64}, {"mAnniversary", 'D'}, {"mImageID", 'I'},
	{"mRemark", 'S', 256}, {"mHideFlag", 'B'}, {"mBirthAlarmDay", 'C'}, {"mAnniAlarmDay", 'C'},
	{"mBirthAlarmFlag", 'B'}, {"mAnniAlarmFlag", 'B'}, {"mDeleteFlag", 'B'},
	{"mBirthYangFlag", 'B'}, {"mBirthYinFlag", 'B'}, {"mAnniYangFlag", 'B'}, {"mAnniYinFlag", 'B'},
	{"mSubFlag", 'B'}, {"mReserved", 'Y', 16}, {"mModifyTime", 'D'}, {"mTagEx", 'I'}, {0}
};

static const Field NAME_INFO[] = {
	{"mHideFlag", 'B'}, {"mRecordPos", 'I'}, {"mSavePos", 'I'}, {"mRecordType", 'C'},
	{"mMainID", 'I'}, {"mContactName", 'S', 64}, {0}
};

static const Field METHOD_INFO[] = {
	{"mRecordPos", 'I'}, {"mSavePos", 'C'}, {"mRecordType", 'C'}, {"mMainID", 'I'},
	{"mContactMethod", 'S', 128}, {0}
};

static const Field SMS[] = {
	{"mSmsID", 'I'}, {"mCardIndex", 'C'}, {"mFolderID", 'I'}, {"mStatus", 'B'}, {"mBatchID", 'I'},
	{"mCreateTime", 'D'}, {"mReceiveTime", 'D'}, {"mTel", 'S', 128}, {"mName", 'S', 64},
	{"mContent", 'S', 2048}, {"mNetType", 'I'}, {"mHideFlag", 'B'}, {"mCCID", 'B'},
	{"mLockFlag", 'B'}, {"mOldFolderID", 'I'}, {"mImportLevel", 'B'}, {"mLongFlag", 'B'},
	{"mModifyTime", 'D'}, {0}
};

static const Field CALL[] = {
	{"mCallDetailID", 'I'}, {"mCallTime", 'D'}, {"mDuration", 'I'}, {"mNetType", 'B'},
	{"mCallType", 'B'}, {"mName", 'S', 64}, {"mTel", 'S', 64}, {"mHideFlag", 'B'},
	{"mReadFlag", 'B'}, {"mModifyTime", 'D'}, {"mTagEx", 'I'}, {0}
};

static const Field CALENDAR[] = {
	{"mAlarmDateTime", 'D'}, {"mAlarmFlag", 'B'}, {"mAlarmState", 'B'}, {"mCalendarID", 'I'},
	{"mContactMethodCount", 'B'}, {"mContactNameCount", 'B'}, {"mContent", 'S', 1024},
	{"mDay_Days", 'I'}, {"mGroupID", 'I'}, {"mHideFlag", 'B'}, {"mLocalEndDateTime", 'D'},
	{"mLocalStartDateTime", 'D'}, {"mLocation", 'S', 128}, {"mModifyTime", 'D'},
	{"mMonth_Day_Day", 'B'}, {"mMonth_Day_Months", 'I'}, {"mMonth_DayofWeek_DayOfWeek", 'B'},
	{"mMonth_DayofWeek_Months", 'I'}, {"mMonth_DayofWeek_Week", 'B'}, {"mNotifyFlag", 'B'},
	{"mNotifyMethod", 'B'}, {"mNotifyType", 'B'}, {"mPriority", 'B'}, {"mRepeatCount", 'I'},
	{"mRepeatEndDateTime", 'D'}, {"mRepeatEndMode", 'B'}, {"mRepeatFlag", 'B'},
	{"mRepeatMode", 'B'}, {"mRepeatStartDateTime", 'D'}, {"mRingPath", 'S', 128},
	{"mTagEx", 'I'}, {"mTemplate", 'B'}, {"mTimezoneID", 'C'}, {"mTopic", 'S', 128},
	{"mWeek_Fri", 'B'}, {"mWeek_Mon", 'B'}, {"mWeek_Sat", 'B'}, {"mWeek_Sun", 'B'},
	{"mWeek_Thu", 'B'}, {"mWeek_Tue", 'B'}, {"mWeek_Wed", 'B'}, {"mWeek_Weeks", 'I'},
	{"mWorkDay_Days", 'I'}, {"mYear_Day_Month", 'B'}, {"mYear_Day_Day", 'B'},
	{"mYear_DayofWeek_Month", 'B'}, {"mYear_DayofWeek_Week", 'B'},
	{"mYear_DayofWeek_DayOfWeek", 'B'}, {0}
};

static const Field SMS_BATCH[] = {
	{"mContactID", 'I'}, {"mBatchID", 'I'}, {"mHideFlag", 'B'}, {"mRecordType", 'C'},
	{"mRecordPos", 'I'}, {"mSavePos", 'C'}, {"mTel", 'S', 64}, {"mName", 'S', 64},
	{"mModifyTime", 'D'}, {"mTagEx", 'I'}, {0}
};

static const Field SMS_FILTER[] = {
	{"mFilterID", 'I'}, {"mFolderID", 'I'}, {"mType", 'C'}, {"mAttrib", 'C'}, {"mTel", 'S', 64},
	{"mName", 'S', 64}, {"mModifyTime", 'D'}, {"mTagEx", 'I'}, {0}
};

static const Field SMS_FOLDER[] = {
	{"mFolderID", 'I'}, {"mFolderName", 'S', 64}, {"mSystemFlag", 'B'}, {"mPasswordFlag", 'B'},
	{"mHideFlag", 'B'}, {"mModifyTime", 'D'}, {"mTagEx", 'I'}, {0}
};

static const Field SMS_HISTORY[] = {
	{"mHistoryID", 'I'}, {"mTel", 'S', 64}, {"mName", 'S', 64}, {"mHideFlag", 'B'},
	{"mLastDate", 'D'}, {0}
};

static const Field SMS_PHRASE[] = {
	{"mPhraseID", 'I'}, {"mContent", 'S', 256}, {0}
};

static const char *DATE_TIME_CLASS = "com/solretra/format/DBDateTime";

static const char *signature(char kind)
{
	switch (kind) {
	case 'I': return "I";
	case 'B': return "B";
	case 'C': return "C";
	case 'S': return "Ljava/lang/String;";
	case 'D': return "Lcom/solretra/format/DBDateTime;";
	case 'T': return "[Ljava/lang/String;";
	default: return "[B";
	}
}

static int field_size(const Field *f)
{
	switch (f->kind) {
	case 'I': return 4;
	case 'B': return 1;
	case 'C': return 2;
	case 'S': return 2 + 2 * f->cap;
	case 'D': return 1 + 8 * 4;
	case 'T': return 1 + f->cap * (2 + 2 * f->sub);
	default: return 1 + f->cap;
	}
}

static int record_size(const Field *fields)
{
	int size = 0;
	for (; fields->kind; fields++)
		size += field_size(fields);
	return size;
}

static void put16(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; }
static unsigned get16(const unsigned char *p) { return p[0] | p[1] << 8; }
static void put32(unsigned char *p, unsigned v) { put16(p, v); put16(p + 2, v >> 16); }
static unsigned get32(const unsigned char *p) { return get16(p) | get16(p + 2) << 16; }

static void put_string(JNIEnv *env, jstring s, int cap, unsigned char *p)
{
	jchar units[2048];
	int i, n;
	if (s == NULL) {
		put16(p, 0xFFFF);
		return;
	}
	n = (*env)->GetStringLength(env, s);
	if (n > cap)
		n = cap;
	(*env)->GetStringRegion(env, s, 0, n, units);
	if (n > 0 && n < (*env)->GetStringLength(env, s) && units[n - 1] >= 0xD800 && units[n - 1] < 0xDC00)
		n--; /* do not keep half of a cut surrogate pair */
	put16(p, n);
	for (i = 0; i < n; i++)
		put16(p + 2 + 2 * i, units[i]);
}

static jstring get_string(JNIEnv *env, const unsigned char *p, int cap)
{
	jchar units[2048];
	int i, n = get16(p);
	if (n == 0xFFFF)
		return NULL;
	if (n > cap)
		n = cap;
	for (i = 0; i < n; i++)
		units[i] = get16(p + 2 + 2 * i);
	return (*env)->NewString(env, units, n);
}

/* Writes the fields of obj; a NULL obj writes a blank record. Returns the end of the record. */
static unsigned char *put_fields(JNIEnv *env, jobject obj, const Field *fields, unsigned char *p)
{
	jclass cls = obj ? (*env)->GetObjectClass(env, obj) : NULL;
	for (; fields->kind; p += field_size(fields), fields++) {
		jfieldID id = obj ? (*env)->GetFieldID(env, cls, fields->name, signature(fields->kind)) : NULL;
		jobject value = NULL;
		int i, n;
		if (obj && (*env)->ExceptionCheck(env))
			return p;
		switch (fields->kind) {
		case 'I': put32(p, obj ? (*env)->GetIntField(env, obj, id) : 0); continue;
		case 'B': *p = obj ? (*env)->GetByteField(env, obj, id) : 0; continue;
		case 'C': put16(p, obj ? (*env)->GetCharField(env, obj, id) : 0); continue;
		}
		if (obj)
			value = (*env)->GetObjectField(env, obj, id);
		switch (fields->kind) {
		case 'S':
			put_string(env, value, fields->cap, p);
			break;
		case 'D':
			*p = value != NULL;
			if (value)
				put_fields(env, value, DATE_TIME, p + 1);
			break;
		case 'T':
			n = value ? (*env)->GetArrayLength(env, value) : 0xFF;
			*p = n = value && n > fields->cap ? fields->cap : n;
			for (i = 0; value && i < n; i++) {
				jobject s = (*env)->GetObjectArrayElement(env, value, i);
				put_string(env, s, fields->sub, p + 1 + i * (2 + 2 * fields->sub));
				(*env)->DeleteLocalRef(env, s);
			}
			break;
		case 'Y':
			n = value ? (*env)->GetArrayLength(env, value) : 0xFF;
			*p = n = value && n > fields->cap ? fields->cap : n;
			if (value)
				(*env)->GetByteArrayRegion(env, value, 0, n, (jbyte *) p + 1);
			break;
		}
		if (value)
			(*env)->DeleteLocalRef(env, value);
	}
	if (cls)
		(*env)->DeleteLocalRef(env, cls);
	return p;
}

/* Makes a new object of cls with its no-argument constructor and reads its fields from p. */
static jobject get_fields(JNIEnv *env, jclass cls, const Field *fields, const unsigned char *p)
{
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	jclass date_class = NULL;
	if (obj == NULL)
		return NULL;
	for (; fields->kind; p += field_size(fields), fields++) {
		jfieldID id = (*env)->GetFieldID(env, cls, fields->name, signature(fields->kind));
		jobject value = NULL;
		int i, n = *p;
		if ((*env)->ExceptionCheck(env))
			return NULL;
		switch (fields->kind) {
		case 'I': (*env)->SetIntField(env, obj, id, (jint) get32(p)); continue;
		case 'B': (*env)->SetByteField(env, obj, id, (jbyte) *p); continue;
		case 'C': (*env)->SetCharField(env, obj, id, (jchar) get16(p)); continue;
		case 'S':
			value = get_string(env, p, fields->cap);
			break;
		case 'D':
			if (n) {
				if (date_class == NULL)
					date_class = (*env)->FindClass(env, DATE_TIME_CLASS);
				value = get_fields(env, date_class, DATE_TIME, p + 1);
			}
			break;
		case 'T':
			if (n == 0xFF)
				break;
			n = n > fields->cap ? fields->cap : n;
			value = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
			for (i = 0; i < n; i++) {
				jstring s = get_string(env, p + 1 + i * (2 + 2 * fields->sub), fields->sub);
				(*env)->SetObjectArrayElement(env, value, i, s);
				if (s)
					(*env)->DeleteLocalRef(env, s);
			}
			break;
		case 'Y':
			if (n == 0xFF)
				break;
			n = n > fields->cap ? fields->cap : n;
			value = (*env)->NewByteArray(env, n);
			(*env)->SetByteArrayRegion(env, value, 0, n, (const jbyte *) p + 1);
			break;
		}
		(*env)->SetObjectField(env, obj, id, value);
		if (value)
			(*env)->DeleteLocalRef(env, value);
	}
	if (date_class)
		(*env)->DeleteLocalRef(env, date_class);
	return obj;
}

static jbyteArray to_array(JNIEnv *env, unsigned char *buffer, int size)
{
	jbyteArray bytes = (*env)->ExceptionCheck(env) ? NULL : (*env)->NewByteArray(env, size);
	if (bytes)
		(*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) buffer);
	free(buffer);
	return bytes;
}

static jbyteArray to_bytes(JNIEnv *env, jobject obj, const Field *fields)
{
	int size = record_size(fields);
	unsigned char *buffer = calloc(size, 1);
	put_fields(env, obj, fields, buffer);
	return to_array(env, buffer, size);
}

static jobject from_bytes(JNIEnv *env, jclass cls, jbyteArray bytes, const Field *fields)
{
	int size = record_size(fields), n = (*env)->GetArrayLength(env, bytes);
	unsigned char *buffer = calloc(size, 1);
	jobject obj;
	(*env)->GetByteArrayRegion(env, bytes, 0, n < size ? n : size, (jbyte *) buffer);
	obj = get_fields(env, cls, fields, buffer);
	free(buffer);
	return obj;
}

#define ENTITY(CLASS, FIELDS) \
	JNIEXPORT jint JNICALL Java_com_solretra_format_##CLASS##_getSize(JNIEnv *env, jclass cls) \
	{ return record_size(FIELDS); } \
	JNIEXPORT jobject JNICALL Java_com_solretra_format_##CLASS##_fromBytes(JNIEnv *env, \
			jclass cls, jbyteArray bytes) \
	{ return from_bytes(env, cls, bytes, FIELDS); }
#define TO_BYTES(CLASS, FIELDS) \
	JNIEXPORT jbyteArray JNICALL Java_com_solretra_format_##CLASS##_toBytes(JNIEnv *env, jobject obj) \
	{ return to_bytes(env, obj, FIELDS); }

ENTITY(ContactEntity, CONTACT) TO_BYTES(ContactEntity, CONTACT)
ENTITY(ContactNameInfo, NAME_INFO)
ENTITY(ContactMethodInfo, METHOD_INFO)
ENTITY(SmsEntity, SMS) TO_BYTES(SmsEntity, SMS)
ENTITY(CallDetailEntity, CALL) TO_BYTES(CallDetailEntity, CALL)
ENTITY(SmsBatchEntity, SMS_BATCH) TO_BYTES(SmsBatchEntity, SMS_BATCH)
ENTITY(SmsFilterEntity, SMS_FILTER) TO_BYTES(SmsFilterEntity, SMS_FILTER)
ENTITY(SmsFolderEntity, SMS_FOLDER) TO_BYTES(SmsFolderEntity, SMS_FOLDER)
ENTITY(SmsHistoryEntity, SMS_HISTORY) TO_BYTES(SmsHistoryEntity, SMS_HISTORY)
ENTITY(SmsPhraseEntity, SMS_PHRASE) TO_BYTES(SmsPhraseEntity, SMS_PHRASE)
ENTITY(CalendarCompactEntity, CALENDAR)

/* Writes count records of the list field, blank ones where the list is null or shorter. */
static unsigned char *put_list(JNIEnv *env, jobject obj, const char *name, int count,
		const Field *fields, unsigned char *p)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jobject list = (*env)->GetObjectField(env, obj,
			(*env)->GetFieldID(env, cls, name, "Ljava/util/List;"));
	jclass list_class = (*env)->FindClass(env, "java/util/List");
	jmethodID size = (*env)->GetMethodID(env, list_class, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, list_class, "get", "(I)Ljava/lang/Object;");
	int i, n = list && count > 0 ? (*env)->CallIntMethod(env, list, size) : 0;
	for (i = 0; i < count && !(*env)->ExceptionCheck(env); i++) {
		jobject item = i < n ? (*env)->CallObjectMethod(env, list, get, i) : NULL;
		if ((*env)->ExceptionCheck(env))
			break;
		put_fields(env, item, fields, p);
		p += record_size(fields);
		if (item)
			(*env)->DeleteLocalRef(env, item);
	}
	return p;
}

JNIEXPORT jbyteArray JNICALL Java_com_solretra_format_CalendarCompactEntity_toBytes(JNIEnv *env,
		jobject obj)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	int names = (*env)->GetByteField(env, obj, (*env)->GetFieldID(env, cls, "mContactNameCount", "B"));
	int methods = (*env)->GetByteField(env, obj, (*env)->GetFieldID(env, cls, "mContactMethodCount", "B"));
	int size;
	unsigned char *buffer, *p;
	names = names > 0 ? names : 0;
	methods = methods > 0 ? methods : 0;
	size = record_size(CALENDAR) + names * record_size(NAME_INFO) + methods * record_size(METHOD_INFO);
	p = buffer = calloc(size, 1);
	p = put_fields(env, obj, CALENDAR, p);
	p = put_list(env, obj, "contactNameInfo", names, NAME_INFO, p);
	put_list(env, obj, "contactMethodInfo", methods, METHOD_INFO, p);
	return to_array(env, buffer, size);
}
