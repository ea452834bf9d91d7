package com.microchip.packslib.packelements;

import com.microchip.packslib.IPrerequisite;

/**
 * All the possible values of the Prerequisite elements.
 * The class for building Prerequisite with a builder pattern , with if checks to decide fields according to conditions
 * @see PrerequisiteBuilder
 */
public class Prerequisite implements IPrerequisite
{
	private final String component;
	private final String tcompiler;
	private final String context;
	private final String packName;
	private final String packVendor;
	private final String pname;
	private final String minVersionInclusive;
	private final String maxVersionInclusive;
	private final String minVersionExclusive;
	private final String maxVersionExclusive;
	private final String singleVersion;

	@Override
	public String getComponent()
	{
		return this.component;
	}

	@Override
	public String getTcompiler()
	{
		return this.tcompiler;
	}

	@Override
	public String getContext()
	{
		return this.context;
	}

	@Override
	public String getPackName()
	{
		return this.packName;
	}

	@Override
	public String getPackVendor()
	{
		return this.packVendor;
	}

	@Override
	public String getPname()
	{
		return this.pname;
	}

	@Override
	public String getMinVersionInclusive()
	{
		return this.minVersionInclusive;
	}

	@Override
	public String getMaxVersionInclusive()
	{
		return this.maxVersionInclusive;
	}

	@Override
	public String getMinVersionExclusive()
	{
		return this.minVersionExclusive;
	}

	@Override
	public String getMaxVersionExclusive()
	{
		return this.maxVersionExclusive;
	}

	@Override
	public String getSingleVersion()
	{
		return this.singleVersion;
	}
	
	@Override
	public boolean isVersionMatching(String version)
	{
		// Every bound that is set must hold. A null bound is skipped, so a prerequisite with no
		// bounds matches any version. Example: "[2.3.0-3.2.0)" accepts 2.3.0 and rejects 3.2.0.
		boolean isVersionMatching;
		Version targetVersion = new Version(version);
		// The && chain stops at the first failing bound, so later bounds are not parsed.
		isVersionMatching = compareMinVersionInclusive(targetVersion);
		isVersionMatching = isVersionMatching && compareMaxVersionInclusive(targetVersion);
		isVersionMatching = isVersionMatching && compareMinVersionExclusive(targetVersion);
		isVersionMatching = isVersionMatching && compareMaxVersionExclusive(targetVersion);
		return isVersionMatching;
	}

	private boolean compareMinVersionInclusive(Version targetVersion)
	{
		if (minVersionInclusive != null)
		{
			Version minVersion = new Version(minVersionInclusive);

			if (targetVersion.compareTo(minVersion) < 0)
			{
				return false;
			}
		}
		return true;
	}

	private boolean compareMaxVersionInclusive(Version targetVersion)
	{
		if (maxVersionInclusive != null)
		{
			Version maxVersion = new Version(maxVersionInclusive);

			if (targetVersion.compareTo(maxVersion) > 0)
			{
				return false;
			}
		}
		return true;
	}

	private boolean compareMinVersionExclusive(Version targetVersion)
	{
		if (minVersionExclusive != null)
		{
			Version minVersion = new Version(minVersionExclusive);

			if (!(targetVersion.compareTo(minVersion) > 0))
			{
				return false;
			}
		}
		return true;
	}

	private boolean compareMaxVersionExclusive(Version targetVersion)
	{
		if (maxVersionExclusive != null)
		{
			Version maxVersion = new Version(maxVersionExclusive);

			if (!(targetVersion.compareTo(maxVersion) < 0))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Builder pattern class to build the Prerequisite
	 */
	public static class PrerequisiteBuilder
	{
		//fields of Prerequisite
		private String component;
		private String tcompiler;
		private String context;
		private String packName;
		private String packVendor;
		private String pname;
		private String minVersionInclusive = null;
		private String maxVersionInclusive = null;
		private String minVersionExclusive = null;
		private String maxVersionExclusive = null;
		private String singleVersion = null;
		
		private String versionInfo;
		private String[] versionTokens;
		
		
		/**
		 * Sets the component for the Prerequisite being build
		 */
		public PrerequisiteBuilder component(String component)
		{
			this.component=component;
			return this;
		}
		/**
		 * Sets the tcompiler for the Prerequisite being build
		 */
		public PrerequisiteBuilder tcompiler(String tcompiler)
		{
			this.tcompiler=tcompiler;
			return this;
		}
		/**
		 * Sets the context for the Prerequisite being build
		 */
		public PrerequisiteBuilder context(String context)
		{
			this.context=context;
			return this;
		}
		/**
		 * Sets the pack info like target pack name and pack vendor for the Prerequisite being build
		 * ex| packInfo="Microchip.ATSAMD21_DFP"
		 */
		public PrerequisiteBuilder packInfo(String packInfo)
		{
			// A null packInfo clears both vendor and name, even if an earlier call set them.
			if(packInfo==null)
			{
				initializePackInfoIfMissing();
				return this;
			}
				initializePackInfo(packInfo);
			return this;
		}

		/**
		if packInfo attribute is missing, packVendor and packName shuld be set to null
		 */
		private void initializePackInfoIfMissing() {
			this.packName=null;
			this.packVendor=null;
		}

		/**
		 * splits packInfo from dot and sets packVendor & packName
		 *
		 * @param packInfo the pack name and vendor to be extracted
		 */
		private void initializePackInfo(String packInfo) {
			// split takes a regex, hence the escaped dot. With no dot, packVendor gets the whole
			// string. With more than one dot, packName stays null.
			String[] packInfoTokens = packInfo.split("\\.");
			this.packVendor = packInfoTokens[0];
			if(packInfoTokens.length==2)
				this.packName = packInfoTokens[1];
			else
				this.packName = null;
		}
		/**
		 * initialize version info like max ,min , dual or a single version from the versionInfo attribute
		 * ex| versionInfo="[2.3.0-3.2.0]"
		 */
		public PrerequisiteBuilder versionInfo(String versionInfo)
		{
			// A null versionInfo leaves every bound null, so the prerequisite matches any version.
			if(versionInfo!=null)
			{
				this.versionInfo=versionInfo;
				// String.split drops trailing empty strings, so "[2.3.0-" gives one token
				// "[2.3.0". "-2.3.0)" keeps the leading empty one and gives two tokens.
				this.versionTokens = versionInfo.split("-");
				initializeVersions();
			}
			return this;
		}

		/**
		 * initializes the version based on no of versionTokens
		 */
		private void initializeVersions() {
			// Any other token count, such as a version that itself contains '-', leaves every
			// bound null.
			if (versionTokens.length == 1)
				initMinOrSingleVersions();
			else if (versionTokens.length == 2)
				initMaxOrDualVersions();
		}

		/**
		 * initializes min or single version based on isMinOnlyVersion & isSingleOnlyVersion
		 */
		private void initMinOrSingleVersions() {
			// Input that matches neither form sets no bound.
			if (isMinOnlyVersion())
				initMinVersion();
			else if (isSingleOnlyVersion())
				initSingleVersionOnly();
		}

		/**
		 * checks if it is a min version based on  '-' at last index and '[' '(' as first characters
		 * ex|versionInfo="[2.3.0-"
		 * @return true if 2 conditions are met, else false
		 */
		private boolean isMinOnlyVersion() {
			// Example: "[2.3.0-" gives minVersionInclusive 2.3.0 and "(2.3.0-" gives
			// minVersionExclusive 2.3.0.
			return versionInfo.charAt(versionInfo.length() - 1) == '-' && (versionInfo.charAt(0) == '[' || versionInfo.charAt(0) == '(');
		}

		/**
		 * sets the min version with inclusive or non inclusive
		 */
		private void initMinVersion() {
			// The opening bracket decides inclusiveness: '[' is inclusive and anything else is
			// exclusive.
			if(isMinVersionInclusive())
				this.minVersionInclusive=getMinVersion();
			else
				this.minVersionExclusive=getMinVersion();
		}

		/**
		 * checks if min version is inclusive by checking if first character is '['
		 * @return true if '['
		 */
		private boolean isMinVersionInclusive() {
			return versionInfo.charAt(0) == '[';
		}
		/**
		 * returns min version from versionTokens[0] by removing initial bracket
		 * @return minimum version
		 */
		private String getMinVersion() {
			// Strips the opening bracket, so "[2.3.0" becomes "2.3.0".
			return versionTokens[0].substring(1);
		}
		/**
		 * version Info contains a single version where both min and max are same
		 * @return true if it is a single version
		 */
		private boolean isSingleOnlyVersion() {
			// Only '[' qualifies, so a single version in parentheses sets no bound.
			if(!(versionInfo.charAt(0) == '['))
				return false;
			return versionInfo.charAt(versionInfo.length() - 1) == ']';
		}

		/**
		 * initialize single version
		 */
		private void initSingleVersionOnly() {
			this.singleVersion=getSingleVersion();
			// A single version sets both inclusive bounds, which is how isVersionMatching enforces
			// it. singleVersion itself is never compared.
			this.minVersionInclusive=this.singleVersion;
			this.maxVersionInclusive=this.singleVersion;

		}

		/**
		 * returns single version from versionInfo by removing initial and last characters
		 * @return single version
		 */
		private String getSingleVersion() {
			return versionInfo.substring(1, versionInfo.length() - 1);
		}

		/**
		 * initialize min and max versions, or max version only based on isMaxOnlyVersion & isDualVersion conditions
		 */
		private void initMaxOrDualVersions() {
			// Example: "-2.3.0)" sets only maxVersionExclusive to 2.3.0, while "[2.3.0-3.2.0]"
			// sets both inclusive bounds.
			if (isMaxOnlyVersion())
				initMaxVersion();
			else if (isDualVersion()) {
				initMinVersion();
				initMaxVersion();
			}
		}

		/**
		 * check if it is a max version only by checking if initial attribute starts with '-' and ends with ']' or ')'
		 * ex|versionInfo="-2.3.0)"
		 * @return if it is a max version only
		 */
		private boolean isMaxOnlyVersion() {
			return versionInfo.charAt(0) ==  '-' && (versionInfo.charAt(versionInfo.length() - 1) == ']' || versionInfo.charAt(versionInfo.length() - 1) == ')');
		}

		/**
		 * initialize max version with inclusive or exclusive values
		 */
		private void initMaxVersion() {
			// A final ']' makes the maximum inclusive. Any other last character makes it
			// exclusive.
			if(isMaxVersionInclusive())
				this.maxVersionInclusive=getMaxVersion();
			else
				this.maxVersionExclusive=getMaxVersion();
		}

		/**
		 * max version is inclusive if the attribute contains ']' at last
		 * @return true if  it is inclusive value
		 */
		private boolean isMaxVersionInclusive() {
			return versionInfo.charAt(versionInfo.length() - 1) == ']';
		}

		/**
		 * returns Max version by removing the last character
		 */
		private String getMaxVersion() {
			// Strips the closing bracket, so "3.2.0)" becomes "3.2.0".
			return  versionTokens[1].substring(0, versionTokens[1].length() - 1);
		}

		/**
		 * check if it is both minimum and max versions is defined if it starts with '[' or '(' ends with ']' or ')'
		 * ex|versionInfo="[2.3.0-3.2.0)"
		 * @return true if both a minimum and a maximum version are defined
		 */
		private boolean isDualVersion() {
			if(!(versionInfo.charAt(0) == '[' || versionInfo.charAt(0) == '('))
				return false;
			return versionInfo.charAt(versionInfo.length() - 1) == ']' || versionInfo.charAt(versionInfo.length() - 1) == ')';
		}
		/**
		 * Sets the pname for the Prerequisite being build
		 */
		public PrerequisiteBuilder pname(String pname)
		{
			this.pname=pname;
			return this;
		}
		/**
		 * Builds and returns the Prerequisite
		 */
		public Prerequisite build()
		{
			return new Prerequisite(this);
		}
	}
	/**
	 * Private so instances come only from the builder. The fields are final and copied once.
	 */
	private Prerequisite(PrerequisiteBuilder builder)
	{
		this.component = builder.component;
		this.tcompiler = builder.tcompiler;
		this.context = builder.context;
		this.packName = builder.packName;
		this.packVendor = builder.packVendor;
		this.pname = builder.pname;
		this.minVersionInclusive = builder.minVersionInclusive;
		this.maxVersionInclusive = builder.maxVersionInclusive;
		this.minVersionExclusive = builder.minVersionExclusive;
		this.maxVersionExclusive = builder.maxVersionExclusive;
		this.singleVersion = builder.singleVersion;
	}
}
