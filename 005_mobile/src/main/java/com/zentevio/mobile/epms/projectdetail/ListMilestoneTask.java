/*
 * Response holder for one milestone's tasks, with its id and total.
 */
package com.zentevio.mobile.epms.projectdetail;

import com.zentevio.mobile.epms.domain.Task;

import java.util.List;

public class ListMilestoneTask {

	public String UUID;

	public Long msid;

	public List<Task> root;

	public Long total;

}
