/*
 * Public-field holder for a client-list result: the clients, a count, an id-to-name map,
 * ClientExtraInfo entries and untyped custom entries.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;

import java.util.List;
import java.util.Map;

public class ListClient {
    public List<Client> list;
    public long count;
    public Map<Long, String> clientNameMap;
    public List<ClientExtraInfo> exList;
    public List<Object> customList;
}
