package unnamed;
public class SettingsListAdapter {}
