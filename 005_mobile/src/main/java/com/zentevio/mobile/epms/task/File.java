package com.zentevio.mobile.epms.task;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.util.DateUtil;

import java.util.Date;
import java.util.Map;

/**
 * A file record whose fields are all boxed types, so null means "not supplied". Both parseFile and
 * fileCopy rely on that to skip fields.
 */
public class File extends JSONObjectAble {

	/**
	 * 文件类型 ROOT_DIRECTORY:根目录 FILE:普通文件 NORMAL_DIRECTORY:普通文件夹 LINK:链接
	 * ALBUM:相册
	 */
	public static final byte USER_ROOT_DIRECTORY = (byte) 0;
	public static final byte FILE = (byte) 1;
	public static final byte NORMAL_DIRECTORY = (byte) 2;
	public static final byte LINK = (byte) 3;
	public static final byte ALBUM = (byte) 4;
	public static final byte APP_ROOT_DIRECTORY = (byte) 5;

	/**
	 * 状态 STATUS_NORMAL:正常 STATUS_RECYCLED:回收 STATUS_TRANSFERRING:传输中
	 */
	public static final byte STATUS_RECYCLED = (byte) 0x00;
	/**
	 * Recycled is 0x00, not normal, so a zero status byte means recycled.
	 */
	public static final byte STATUS_NORMAL = (byte) 0x01;
	public static final byte STATUS_TRANSFERRING = (byte) 0x02;

	private Long id;

	private Long pid;

	private Long ownerId;

	private String appName;

	private Byte type;

	private String name;

	private String extension;

	private String mime;

	private Long size;

	private String hash;

	private String dfsId;

	private String thumbnailId;

	private String thumbnail1616Id;

	private String thumbnail3232Id;

	private String thumbnail6464Id;

	private Long breakPoint;

	private Date readTime;

	private Long creatorId;

	private Long updatorId;

	private Date createTime;

	private Date updateTime;

	private Byte status;

	@Override
	public boolean equals(Object obj) {
		// Files are equal when their ids match, whatever the other fields hold. This file's id
		// must be set, or the unboxed equals call throws NullPointerException.
		return obj instanceof File && this.getId().equals(((File) obj).getId());
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the pid
	 */
	public Long getPid() {
		return pid;
	}

	/**
	 * @param pid
	 *            the pid to set
	 */
	public void setPid(Long pid) {
		this.pid = pid;
	}

	/**
	 * @return the ownerId
	 */
	public Long getOwnerId() {
		return ownerId;
	}

	/**
	 * @param ownerId
	 *            the ownerId to set
	 */
	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the type
	 */
	public Byte getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Byte type) {
		this.type = type;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @param extension
	 *            the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * @return the mime
	 */
	public String getMime() {
		return mime;
	}

	/**
	 * @param mime
	 *            the mime to set
	 */
	public void setMime(String mime) {
		this.mime = mime;
	}

	/**
	 * @return the size
	 */
	public Long getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @return the dfsId
	 */
	public String getDfsId() {
		return dfsId;
	}

	/**
	 * @param dfsId
	 *            the dfsId to set
	 */
	public void setDfsId(String dfsId) {
		this.dfsId = dfsId;
	}

	/**
	 * @return the thumbnailId
	 */
	public String getThumbnailId() {
		return thumbnailId;
	}

	/**
	 * @param thumbnailId
	 *            the thumbnailId to set
	 */
	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	/**
	 * @return the thumbnail1616Id
	 */
	public String getThumbnail1616Id() {
		return thumbnail1616Id;
	}

	/**
	 * @param thumbnail1616Id
	 *            the thumbnail1616Id to set
	 */
	public void setThumbnail1616Id(String thumbnail1616Id) {
		this.thumbnail1616Id = thumbnail1616Id;
	}

	/**
	 * @return the thumbnail3232Id
	 */
	public String getThumbnail3232Id() {
		return thumbnail3232Id;
	}

	/**
	 * @param thumbnail3232Id
	 *            the thumbnail3232Id to set
	 */
	public void setThumbnail3232Id(String thumbnail3232Id) {
		this.thumbnail3232Id = thumbnail3232Id;
	}

	/**
	 * @return the thumbnail6464Id
	 */
	public String getThumbnail6464Id() {
		return thumbnail6464Id;
	}

	/**
	 * @param thumbnail6464Id
	 *            the thumbnail6464Id to set
	 */
	public void setThumbnail6464Id(String thumbnail6464Id) {
		this.thumbnail6464Id = thumbnail6464Id;
	}

	/**
	 * @return the breakPoint
	 */
	public Long getBreakPoint() {
		return breakPoint;
	}

	/**
	 * @param breakPoint
	 *            the breakPoint to set
	 */
	public void setBreakPoint(Long breakPoint) {
		this.breakPoint = breakPoint;
	}

	/**
	 * @return the readTime
	 */
	public Date getReadTime() {
		return readTime;
	}

	/**
	 * @param readTime
	 *            the readTime to set
	 */
	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	/**
	 * @return the creatorId
	 */
	public Long getCreatorId() {
		return creatorId;
	}

	/**
	 * @param creatorId
	 *            the creatorId to set
	 */
	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * @return the updatorId
	 */
	public Long getUpdatorId() {
		return updatorId;
	}

	/**
	 * @param updatorId
	 *            the updatorId to set
	 */
	public void setUpdatorId(Long updatorId) {
		this.updatorId = updatorId;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the status
	 */
	public Byte getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(Byte status) {
		this.status = status;
	}

	// json数据转file对象
	public static File parseFile(Map<?, ?> map) {
		File f = new File();
		if (map.get("id") != null) {
			f.setId(Long.parseLong(map.get("id").toString()));
		}
		if (map.get("pid") != null) {
			f.setPid(Long.parseLong(map.get("pid").toString()));
		}
		if (map.get("ownerId") != null) {
			f.setOwnerId(Long.parseLong(map.get("ownerId").toString()));
		}
		if (map.get("appName") != null) {
			f.setAppName(map.get("appName").toString());
		}
		if (map.get("type") != null) {
			f.setType(Byte.parseByte(map.get("type").toString()));
		}
		if (map.get("name") != null) {
			f.setName(map.get("name").toString());
		}
		if (map.get("extension") != null) {
			f.setExtension(map.get("extension").toString());
		}
		if (map.get("mime") != null) {
			f.setMime(map.get("mime").toString());
		}
		if (map.get("size") != null) {
			f.setSize(Long.parseLong(map.get("size").toString()));
		}
		if (map.get("hash") != null) {
			f.setHash(map.get("hash").toString());
		}
		if (map.get("dfsId") != null) {
			f.setDfsId(map.get("dfsId").toString());
		}
		if (map.get("thumbnailId") != null) {
			f.setThumbnailId(map.get("thumbnailId").toString());
		}
		if (map.get("thumbnail1616Id") != null) {
			f.setThumbnail1616Id(map.get("thumbnail1616Id").toString());
		}
		if (map.get("thumbnail3232Id") != null) {
			f.setThumbnail3232Id(map.get("thumbnail3232Id").toString());
		}
		if (map.get("thumbnail6464Id") != null) {
			f.setThumbnail6464Id(map.get("thumbnail6464Id").toString());
		}
		if (map.get("breakPoint") != null) {
			f.setBreakPoint(Long.parseLong(map.get("breakPoint").toString()));
		}
		if (map.get("readTime") != null) {
			f.setReadTime(DateUtil.getDateFromString(
					String.valueOf(map.get("readTime")), "yyyy-MM-dd HH:mm:ss"));
		}
		if (map.get("creatorId") != null) {
			f.setCreatorId(Long.parseLong(map.get("creatorId").toString()));
		}
		if (map.get("updatorId") != null) {
			f.setUpdatorId(Long.parseLong(map.get("updatorId").toString()));
		}
		if (map.get("createTime") != null) {
			f.setCreateTime(DateUtil.getDateFromString(
					String.valueOf(map.get("createTime")), "yyyy-MM-dd HH:mm:ss"));
		}
		if (map.get("updateTime") != null) {
			f.setUpdateTime(DateUtil.getDateFromString(
					String.valueOf(map.get("updateTime")), "yyyy-MM-dd HH:mm:ss"));
		}
		if (map.get("status") != null) {
			f.setStatus(Byte.parseByte(map.get("status").toString()));
		}
		return f;
	}

	// 用法： fileCopy(源文件,目标文件) 主要用于源文件更新（源文件指向目标文件对象）
	public static void fileCopy(File f, File source) {
		if (f != null && source != null) {
			if (source.getId() != null) {
				f.setId(source.getId());
			}
			if (source.getPid() != null) {
				f.setPid(source.getPid());
			}
			if (source.getOwnerId() != null) {
				f.setOwnerId(source.getOwnerId());
			}
			if (source.getAppName() != null) {
				f.setAppName(source.getAppName());
			}
			if (source.getType() != null) {
				f.setType(source.getType());
			}
			if (source.getName() != null) {
				f.setName(source.getName());
			}
			if (source.getExtension() != null) {
				f.setExtension(source.getExtension());
			}
			if (source.getMime() != null) {
				f.setMime(source.getMime());
			}
			if (source.getSize() != null) {
				f.setSize(source.getSize());
			}
			if (source.getHash() != null) {
				f.setHash(source.getHash());
			}
			if (source.getDfsId() != null) {
				f.setDfsId(source.getDfsId());
			}
			if (source.getThumbnailId() != null) {
				f.setThumbnailId(source.getThumbnailId());
			}
			if (source.getThumbnail1616Id() != null) {
				f.setThumbnail1616Id(source.getThumbnail1616Id());
			}
			if (source.getThumbnail3232Id() != null) {
				f.setThumbnail3232Id(source.getThumbnail3232Id());
			}
			if (source.getThumbnail6464Id() != null) {
				f.setThumbnail6464Id(source.getThumbnail6464Id());
			}
			if (source.getBreakPoint() != null) {
				f.setBreakPoint(source.getBreakPoint());
			}
			if (source.getReadTime() != null) {
				f.setReadTime(source.getReadTime());
			}
			if (source.getCreatorId() != null) {
				f.setCreatorId(source.getCreatorId());
			}
			if (source.getUpdatorId() != null) {
				f.setUpdatorId(source.getUpdatorId());
			}
			if (source.getCreateTime() != null) {
				f.setCreateTime(source.getCreateTime());
			}
			if (source.getUpdateTime() != null) {
				f.setUpdateTime(source.getUpdateTime());
			}
			if (source.getStatus() != null) {
				f.setStatus(source.getStatus());
			}
		}

	}
};
