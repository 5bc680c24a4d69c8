/*
 * Holds one extra detail of a client as plain fields with getters and setters, and has no logic of
 * its own.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 客户的扩展信息(电话、邮箱、地址等), type 区分种类。
 */
public class ClientExtraInfo extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Links the detail to its client by id; nothing here checks that the client exists.
	 */
	private Long clientId;
	/**
	 * An Integer kind code that stays null until set.
	 */
	private Integer type;
	private String name;
	private String content;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
