/*
 * Models a stored file or directory entry, with nullable wrapper fields plus type, status and lock
 * code constants. parseFile builds an instance from a generic key-value map. It converts numbers
 * through toLong and toByte and parses dates with DateUtil using the pattern yyyy-MM-dd HH:mm:ss.
 * fileCopy merges the non-null fields of one instance into another. Equality and hashing rest on
 * id alone, so two entries with the same id are treated as one in sets and maps.
 */
package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class File extends JSONObjectAble {

	/**
	 * Codes stored in the type field; parseFile narrows incoming numbers to a byte before they are
	 * compared with these.
	 */
	public static final byte	USER_ROOT_DIRECTORY					= 0;			// 用户根目录
	public static final byte	FILE								= 1;			// 普通文件
	public static final byte	NORMAL_DIRECTORY					= 2;			// 普通目录
	public static final byte	LINK								= 3;			// 快捷方式
	public static final byte	ALBUM								= 4;			// 相册
	public static final byte	APP_ROOT_DIRECTORY					= 5;			// 应用根目录

	/**
	 * Further type codes after APP_ROOT_DIRECTORY; the code gives them no further meaning.
	 */
	public static final byte	CABINET_ROOT						= 6;

	public static final byte	CABINET_SUB							= 7;

	/**
	 * Codes for the status field; note that the recycled state is 0 and the normal state is 1.
	 */
	public static final byte	STATUS_NORMAL						= 1;			// 状态 -- 正常
	public static final byte	STATUS_RECYCLED						= 0;			// 状态 -- 删除
	public static final byte	STATUS_TRANSFERRING					= 2;			// 状态--传输中

	public static final String	APP_NAME_CABINET					= "Cabinet";
	public static final String	APP_NAME_ONE_DISK						= "一盘";

	// lockstatus值
	public static final Byte	LOCK_STATUS_LOCKED					= 1;			// 锁定
	public static final Byte	LOCK_STATUS_UNLOCK					= 0;			// 非锁定

	private Long				id									= null;
	private Long				pid									= null;
	private Long				ownerId								= null;
	private String				appName								= null;
	private Byte				type								= null;
	private String				name								= null;
	private String				extension							= null;
	private String				mime								= null;
	private Long				size								= null;
	private String				hash								= null;
	private String				dfsId								= null;
	private String				thumbnailId							= null;
	private String				thumbnail1616Id						= null;
	private String				thumbnail3232Id						= null;
	private String				thumbnail6464Id						= null;
	private Long				breakPoint							= null;
	private Date				readTime							= null;
	private Long				creatorId							= null;
	private Long				updatorId							= null;
	private Date				createTime							= null;
	private Date				updateTime							= null;
	private Byte				status								= null;
	/**
	 * Excluded from Java serialization and the only field that starts as false rather than null;
	 * neither parseFile nor fileCopy sets it.
	 */
	private transient Boolean	tainted								= false;

	/**
	 * The lock fields below are never read by parseFile or copied by fileCopy, so they keep
	 * whatever was set directly through their setters.
	 */
	private Date				lockTime							= null;									// 锁定时间
	private String				lockKey								= null;									// 锁唯一key
	private String				lockerAppName						= null;
	private Byte				lockStatus							= null;									// 锁定状态
	private Long				lockerUserId						= null;									// 锁定用户id

	/**
	 * Primitive int, so it is 0 rather than null until set; it is also left out of parseFile and
	 * fileCopy.
	 */
	private int					lockType							= 0;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getDfsId() {
		return dfsId;
	}

	public void setDfsId(String dfsId) {
		this.dfsId = dfsId;
	}

	public String getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	public String getThumbnail1616Id() {
		return thumbnail1616Id;
	}

	public void setThumbnail1616Id(String thumbnail1616Id) {
		this.thumbnail1616Id = thumbnail1616Id;
	}

	public String getThumbnail3232Id() {
		return thumbnail3232Id;
	}

	public void setThumbnail3232Id(String thumbnail3232Id) {
		this.thumbnail3232Id = thumbnail3232Id;
	}

	public String getThumbnail6464Id() {
		return thumbnail6464Id;
	}

	public void setThumbnail6464Id(String thumbnail6464Id) {
		this.thumbnail6464Id = thumbnail6464Id;
	}

	public Long getBreakPoint() {
		return breakPoint;
	}

	public void setBreakPoint(Long breakPoint) {
		this.breakPoint = breakPoint;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public Long getUpdatorId() {
		return updatorId;
	}

	public void setUpdatorId(Long updatorId) {
		this.updatorId = updatorId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public Boolean getTainted() {
		return tainted;
	}

	public void setTainted(Boolean tainted) {
		this.tainted = tainted;
	}

	public String getLockKey() {
		return lockKey;
	}

	public void setLockKey(String lockKey) {
		this.lockKey = lockKey;
	}

	public Byte getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(Byte lockStatus) {
		this.lockStatus = lockStatus;
	}

	public Date getLockTime() {
		return lockTime;
	}

	public void setLockTime(Date lockTime) {
		this.lockTime = lockTime;
	}

	public int getLockType() {
		return lockType;
	}

	public void setLockType(int lockType) {
		this.lockType = lockType;
	}

	public String getLockerAppName() {
		return lockerAppName;
	}

	public void setLockerAppName(String lockerAppName) {
		this.lockerAppName = lockerAppName;
	}

	public Long getLockerUserId() {
		return lockerUserId;
	}

	public void setLockerUserId(Long lockerUserId) {
		this.lockerUserId = lockerUserId;
	}

	/**
	 * 取出key对应的数值并转为Long
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public static Long toLong(Map<?, ?> data, String key) {
		// A Double is truncated toward zero, so 3.9 becomes 3. Any other value goes through
		// toString and BigDecimal, so a Long 12, an Integer 12 or the string "12" all give 12, and
		// "12.7" gives 12. A missing key gives a null value and throws on toString, which is why
		// parseFile checks for null first. A non-numeric string throws NumberFormatException.
		Object val = data.get(key);
		return val instanceof Double ? ((Double) val).longValue() : new BigDecimal(val.toString()).longValue();
	}

	public static Byte toByte(Map<?, ?> data, String key) {
		// Narrows the value the same way toLong reads it, keeping only the low eight bits. For
		// example, 2.0 or "2" gives 2, while 300 gives 44 because 300 minus 256 is 44.
		Object val = data.get(key);
		return val instanceof Double ? ((Double) val).byteValue() : new BigDecimal(val.toString()).byteValue();
	}

	/**
	 * 返回文件对象
	 * 
	 * @param data
	 * @return
	 */
	public static File parseFile(Map<?, ?> data) {
		// Each key is tested for null before it is converted, so absent keys leave their fields
		// null instead of failing. Numeric ids, size and breakPoint go through toLong, type and
		// status through toByte, and text fields through toString. The three time fields are
		// turned into strings with String.valueOf and parsed with a fixed second-precision
		// pattern, so the map must carry them as text in that form.
		File fv = new File();

		if (data.get("id") != null) {
			fv.setId(toLong(data, "id"));
		}

		if (data.get("pid") != null) {
			fv.setPid(toLong(data, "pid"));
		}

		if (data.get("ownerId") != null) {
			fv.setOwnerId(toLong(data, "ownerId"));
		}

		if (data.get("appName") != null) {
			fv.setAppName(data.get("appName").toString());
		}

		if (data.get("type") != null) {
			fv.setType(toByte(data, "type"));
		}

		if (data.get("name") != null) {
			fv.setName(data.get("name").toString());
		}

		if (data.get("extension") != null) {
			fv.setExtension(data.get("extension").toString());
		}

		if (data.get("mime") != null) {
			fv.setMime(data.get("mime").toString());
		}

		if (data.get("size") != null) {
			fv.setSize(toLong(data, "size"));
		}

		if (data.get("hash") != null) {
			fv.setHash(data.get("hash").toString());
		}

		if (data.get("dfsId") != null) {
			fv.setDfsId(data.get("dfsId").toString());
		}

		if (data.get("thumbnailId") != null) {
			fv.setThumbnailId(data.get("thumbnailId").toString());
		}

		if (data.get("thumbnail1616Id") != null) {
			fv.setThumbnail1616Id(data.get("thumbnail1616Id").toString());
		}

		if (data.get("thumbnail3232Id") != null) {
			fv.setThumbnail3232Id(data.get("thumbnail3232Id").toString());
		}

		if (data.get("thumbnail6464Id") != null) {
			fv.setThumbnail6464Id(data.get("thumbnail6464Id").toString());
		}

		if (data.get("breakPoint") != null) {
			fv.setBreakPoint(toLong(data, "breakPoint"));
		}

		if (data.get("readTime") != null) {
			fv.setReadTime(DateUtil.getDateFromString(String.valueOf(data.get("readTime")), "yyyy-MM-dd HH:mm:ss"));
		}

		if (data.get("creatorId") != null) {
			fv.setCreatorId(toLong(data, "creatorId"));
		}

		if (data.get("updatorId") != null) {
			fv.setUpdatorId(toLong(data, "updatorId"));
		}

		if (data.get("createTime") != null) {
			fv.setCreateTime(DateUtil.getDateFromString(String.valueOf(data.get("createTime")), "yyyy-MM-dd HH:mm:ss"));
		}

		if (data.get("updateTime") != null) {
			fv.setUpdateTime(DateUtil.getDateFromString(String.valueOf(data.get("updateTime")), "yyyy-MM-dd HH:mm:ss"));
		}

		if (data.get("status") != null) {
			fv.setStatus(toByte(data, "status"));
		}

		return fv;
	}

	/**
	 * Copies each non-null field of target into source, so the second argument is the one read
	 * from and the first is the one changed. A null field in target leaves the matching source
	 * field unchanged. For example, if target has name "a.txt" and a null size, source takes the
	 * name and keeps its own size. If either argument is null, nothing happens. Lock fields,
	 * tainted and lockType are not copied.
	 */
	public static void fileCopy(File source, File target) {
		if (source == null || target == null) {
			return;
		}

		if (target.getId() != null) {
			source.setId(target.getId());
		}

		if (target.getPid() != null) {
			source.setPid(target.getPid());
		}

		if (target.getOwnerId() != null) {
			source.setOwnerId(target.getOwnerId());
		}

		if (target.getAppName() != null) {
			source.setAppName(target.getAppName());
		}

		if (target.getType() != null) {
			source.setType(target.getType());
		}

		if (target.getName() != null) {
			source.setName(target.getName());
		}

		if (target.getExtension() != null) {
			source.setExtension(target.getExtension());
		}

		if (target.getMime() != null) {
			source.setMime(target.getMime());
		}

		if (target.getSize() != null) {
			source.setSize(target.getSize());
		}

		if (target.getHash() != null) {
			source.setHash(target.getHash());
		}

		if (target.getDfsId() != null) {
			source.setDfsId(target.getDfsId());
		}

		if (target.getThumbnailId() != null) {
			source.setThumbnailId(target.getThumbnailId());
		}

		if (target.getThumbnail1616Id() != null) {
			source.setThumbnail1616Id(target.getThumbnail1616Id());
		}

		if (target.getThumbnail3232Id() != null) {
			source.setThumbnail3232Id(target.getThumbnail3232Id());
		}

		if (target.getThumbnail6464Id() != null) {
			source.setThumbnail6464Id(target.getThumbnail6464Id());
		}

		if (target.getBreakPoint() != null) {
			source.setBreakPoint(target.getBreakPoint());
		}

		if (target.getReadTime() != null) {
			source.setReadTime(target.getReadTime());
		}

		if (target.getCreatorId() != null) {
			source.setCreatorId(target.getCreatorId());
		}

		if (target.getUpdatorId() != null) {
			source.setUpdatorId(target.getUpdatorId());
		}

		if (target.getCreateTime() != null) {
			source.setCreateTime(target.getCreateTime());
		}

		if (target.getUpdateTime() != null) {
			source.setUpdateTime(target.getUpdateTime());
		}

		if (target.getStatus() != null) {
			source.setStatus(target.getStatus());
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Calls equals on this instance's id, so the receiver must have a non-null id. A null id
		// on the other object only yields false. Fields other than id are not compared, so two
		// entries with the same id and different names are equal.
		if (obj instanceof File && getId().equals(((File) obj).getId())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only id, and returns 0 when id is null.
		return id == null ? 0 : id.hashCode();
	}

}
