/*
 * Groups a nested callback interface that receives one string of text.
 */
package com.zentevio.mobile.contact.activity.local;

public interface DialogInput
{
	public interface TextInput
	{

		public void textInput(String text);
	}

}
