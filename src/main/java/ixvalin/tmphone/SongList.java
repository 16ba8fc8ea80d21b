/*
 * A plain holder for one song's fields, all kept as strings with one getter and one setter each,
 * and no checks on what is stored.
 */
package ixvalin.tmphone;

public class SongList {
	/**
	 * Each field starts as an empty string, so a getter returns "" rather than null until its
	 * setter runs; a setter can still store null.
	 */
	private String SongNo = "";
	private String SongName = "";
	private String SingerName = "";
	private String Country = "";
	private String SongType = "";
	private String Licence = "";
	private String Ranking = "";

	public void setSongNo(String SongNo) {
		this.SongNo = SongNo;
	}

	public String getSongNo() {
		return this.SongNo;
	}

	public void setSongName(String SongName) {
		this.SongName = SongName;
	}

	public String getSongName() {
		return this.SongName;
	}

	public void setSingerName(String SingerName) {
		this.SingerName = SingerName;
	}

	public String getSingerName() {
		return this.SingerName;
	}

	public void setCountry(String Country) {
		this.Country = Country;
	}

	public String getCountry() {
		return this.Country;
	}

	public void setSongType(String SongType) {
		this.SongType = SongType;
	}

	public String getSongType() {
		return this.SongType;
	}

	public void setLicence(String Licence) {
		this.Licence = Licence;
	}

	public String getLicence() {
		return this.Licence;
	}

	public void setRanking(String Ranking) {
		this.Ranking = Ranking;
	}

	public String getRanking() {
		return this.Ranking;
	}
}
