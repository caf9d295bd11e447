/*
 * Plain bean that describes one person record for an imei: name parts, biography texts, a picture
 * reference, year fields, five integer ratings and named relations. Each property is private and
 * moves only through a matching getter and setter. No method derives one value from another or
 * checks ranges, so keeping fields consistent with each other, such as a birth year before a death
 * year, is left to callers.
 */
package com.vallenex.sango.server.domain;

public class PlayerRoleBase {
	private static final long serialVersionUID = 2125146277530661341L;

	/**
	 * Only a getter exists for id, and none of the shown methods assign it, so a newly created
	 * instance reports null.
	 */
	private Long id;
	private String imei;

	private String code;
	private String name;
	private String bio;
	/**
	 * Sex is boxed, so it starts null, while the year and rating ints below start at 0.
	 */
	private Integer sex;
	private String surname;
	private String givenname;
	private String stylename;
	private boolean forcePossibility;
	private String pic;

	/**
	 * These years are primitive ints, so zero doubles as the unset value, and a caller cannot tell
	 * an unset year from year 0.
	 */
	private int yearBorn;
	private int yearDead;
	private int yearAvailable;
	/**
	 * The five ratings damage, lead, wise, politics and virtue are plain ints with no bounds
	 * enforced, so any value, including a negative one, is stored as given.
	 */
	private int damage;
	private int lead;
	private int wise;
	private int politics;
	private int virtue;
	/**
	 * Relations are kept as free strings rather than links to other PlayerRoleBase objects, so
	 * nothing resolves or validates them here.
	 */
	private String lover;
	private String fosterBrother;
	private String friendPerson;
	private String hatePerson;
	private String father;
	private String mother;
	private String spouse;

	/**
	 * The long text fields brief and novel are stored untrimmed and unchecked, like every other
	 * String in this class.
	 */
	private String brief;
	private String novel;

	/**
	 * This is a primitive int, so it stays 0 until setPersonId is called, and it is separate from
	 * the Long id above.
	 */
	private int personId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getGivenname() {
		return givenname;
	}

	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}

	public String getStylename() {
		return stylename;
	}

	public void setStylename(String stylename) {
		this.stylename = stylename;
	}

	public boolean isForcePossibility() {
		return forcePossibility;
	}

	public void setForcePossibility(boolean forcePossibility) {
		this.forcePossibility = forcePossibility;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getYearBorn() {
		return yearBorn;
	}

	public void setYearBorn(int yearBorn) {
		this.yearBorn = yearBorn;
	}

	public int getYearDead() {
		return yearDead;
	}

	public void setYearDead(int yearDead) {
		this.yearDead = yearDead;
	}

	public int getYearAvailable() {
		return yearAvailable;
	}

	public void setYearAvailable(int yearAvailable) {
		this.yearAvailable = yearAvailable;
	}

	public int getDamage() {
		return damage;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public int getLead() {
		return lead;
	}

	public void setLead(int lead) {
		this.lead = lead;
	}

	public int getWise() {
		return wise;
	}

	public void setWise(int wise) {
		this.wise = wise;
	}

	public int getPolitics() {
		return politics;
	}

	public void setPolitics(int politics) {
		this.politics = politics;
	}

	public int getVirtue() {
		return virtue;
	}

	public void setVirtue(int virtue) {
		this.virtue = virtue;
	}

	public String getLover() {
		return lover;
	}

	public void setLover(String lover) {
		this.lover = lover;
	}

	public String getFosterBrother() {
		return fosterBrother;
	}

	public void setFosterBrother(String fosterBrother) {
		this.fosterBrother = fosterBrother;
	}

	public String getFriendPerson() {
		return friendPerson;
	}

	public void setFriendPerson(String friendPerson) {
		this.friendPerson = friendPerson;
	}

	public String getHatePerson() {
		return hatePerson;
	}

	public void setHatePerson(String hatePerson) {
		this.hatePerson = hatePerson;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getNovel() {
		return novel;
	}

	public void setNovel(String novel) {
		this.novel = novel;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Long getId() {
		return id;
	}

	public String getFather() {
		return father;
	}

	public void setFather(String father) {
		this.father = father;
	}

	public String getMother() {
		return mother;
	}

	public void setMother(String mother) {
		this.mother = mother;
	}

	public String getSpouse() {
		return spouse;
	}

	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

}
