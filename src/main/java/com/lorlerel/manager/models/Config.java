/*
 * Config holds a version, a platform, a list of messages and an optional ShouldUpdate block. All
 * fields are private and have no setters, and the getters turn a missing update block into
 * defaults. ShouldUpdate carries the prompt's URL, title, message, display flag and a version
 * number.
 */
package com.lorlerel.manager.models;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.util.ArrayList;

public class Config
{
	public static class ShouldUpdate
	{
		private String url;

		private String message;

		private String title;

		private boolean display;

		private int version;

		public int getVersion()
		{
			return version;
		}

		public boolean isDisplay()
		{
			return display;
		}

		public String getTitle()
		{
			return title;
		}

		public String getMessage()
		{
			return message;
		}

		public String getUrl()
		{
			return url;
		}
	}

	public static class Message
	{
		private String description;

		private long id;

		private String name;

		private String slug;

		public String getDescription()
		{
			return description;
		}

		public long getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getSlug()
		{
			return slug;
		}
	}

	private String version;

	private ArrayList<Message> messages;

	private ShouldUpdate should_update;

	private String platform;

	/**
	 * Reports true only when the update block exists and its display flag is set. A missing block
	 * counts as false.
	 */
	public boolean isShouldUpdate()
	{
		return ((should_update != null) && (should_update.isDisplay()));
	}

	public int getUpdateVersion()
	{
		// When no update block is present, this returns 0.
		if (should_update != null)
		{
			return should_update.getVersion();
		}
		return 0;
	}

	public String getUpdateMessage()
	{
		// A missing block, or a message that is null or only whitespace, falls back to the app's
		// update_required string resource.
		if ((should_update == null) || (Tools.isNullOrWhitespace(should_update.getMessage())))
		{
			return WineRing.getAppContext().getString(R.string.update_required);
		}
		return should_update.getMessage();
	}

	public ArrayList<Message> getMessages()
	{
		return messages;
	}

	public String getPlatform()
	{
		return platform;
	}

	public String getVersion()
	{
		return version;
	}
}
