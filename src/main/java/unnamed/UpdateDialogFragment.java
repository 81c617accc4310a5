package unnamed;
public class UpdateDialogFragment {}
