// Stand-in for the report publisher's report parameter definition: holds its prompt.
package oracle.xdo.servlet;

public class ParameterDefinition {
    private final String prompt;

    public ParameterDefinition(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }
}
