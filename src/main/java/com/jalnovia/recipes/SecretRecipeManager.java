package com.jalnovia.recipes;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.items.CustomItemRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Matches a 3x3 crafting grid against the recipes enabled in config, comparing shapes after
 * trimming empty outer rows and columns so a recipe can sit anywhere in the grid.
 */
public class SecretRecipeManager {
    private final ConfigManager configManager;
    private final CustomItemRegistry itemRegistry;
    private final List<SecretRecipe> loadedRecipes = new ArrayList<>();

    public SecretRecipeManager(ConfigManager configManager, CustomItemRegistry itemRegistry) {
        this.configManager = configManager;
        this.itemRegistry = itemRegistry;
    }

    /**
     * Clears first so a reload never keeps recipes that were disabled since the last load.
     */
    public void loadRecipes() {
        loadedRecipes.clear();
        Settings.RecipeSettings recipeSettings = configManager.getRecipeSettings();

        if (!recipeSettings.enabled()) {
            return;
        }

        parseRecipe("heart-crystal", recipeSettings.heartCrystal());
        parseRecipe("soul-fragment", recipeSettings.soulFragment());
        parseRecipe("revival-totem", recipeSettings.revivalTotem());

        if (loadedRecipes.isEmpty()) {
            JalnoVia.getInstance().getComponentLogger().warn("<yellow>No secret recipes are enabled in recipes.yml!</yellow>");
        } else {
            JalnoVia.getInstance().getComponentLogger().info("<green>Loaded {} secret revival recipes.</green>", loadedRecipes.size());
        }
    }

    /**
     * Expects at least 9 slots, row-major. Returns null when the grid is empty or nothing matches,
     * otherwise a clone of the registered result so the registry's stack is not handed out.
     */
    public ItemStack matchRecipe(ItemStack[] matrix) {
        // Bounding box of the occupied slots in the 3x3 grid
        int minR = 3, maxR = -1, minC = 3, maxC = -1;
        
        for (int i = 0; i < 9; i++) {
            if (matrix[i] == null || matrix[i].isEmpty()) continue;
            int r = i / 3;
            int c = i % 3;
            if (r < minR) minR = r;
            if (r > maxR) maxR = r;
            if (c < minC) minC = c;
            if (c > maxC) maxC = c;
        }

        // maxR stays -1 only when every slot was empty.
        if (maxR == -1) return null;

        // For items only in slots 4 and 5 (row 1, columns 1 and 2), the shape is a single row of
        // two characters.
        String[] matrixShape = new String[maxR - minR + 1];
        for (int r = minR; r <= maxR; r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = minC; c <= maxC; c++) {
                ItemStack item = matrix[r * 3 + c];
                sb.append(resolveMatrixChar(item));
            }
            matrixShape[r - minR] = sb.toString();
        }

        for (SecretRecipe recipe : loadedRecipes) {
            if (matchesRecipe(recipe, matrixShape, matrix, minR * 3 + minC)) {
                // The first matching recipe in load order wins.
                return itemRegistry.get(recipe.resultId()).clone();
            }
        }

        return null;
    }

    /**
     * Shapes must have identical dimensions after trimming; each non-blank cell must be a known
     * ingredient key, have enough matching items in the grid, and hold that ingredient in the grid
     * cell at {@code offset} (the trimmed shape's top-left slot) plus its row and column.
     */
    private boolean matchesRecipe(SecretRecipe recipe, String[] matrixShape, ItemStack[] matrix, int offset) {
        String[] normRecipeShape = normalizeShape(recipe.shape);
        
        if (matrixShape.length != normRecipeShape.length) return false;
        for (int i = 0; i < matrixShape.length; i++) {
            if (matrixShape[i].length() != normRecipeShape[i].length()) return false;
        }

        for (int r = 0; r < matrixShape.length; r++) {
            String matrixRow = matrixShape[r];
            String recipeRow = normRecipeShape[r];
            
            for (int c = 0; c < matrixRow.length(); c++) {
                char expectedChar = recipeRow.charAt(c);
                char matrixChar = matrixRow.charAt(c);

                // A space in the recipe matches only an empty slot; a space against an item fails
                // below because ' ' is not an ingredient key unless configured as one.
                if (expectedChar == ' ' && matrixChar == ' ') continue;
                
                if (!recipe.ingredients.containsKey(expectedChar)) return false;

                if (!validateIngredientInMatrix(recipe, expectedChar, matrix)) return false;

                if (!itemRegistry.matches(matrix[offset + r * 3 + c], recipe.ingredients.get(expectedChar))) return false;
            }
        }

        return true;
    }

    /**
     * Counts matching items anywhere in the grid, not at a given cell, and requires at least as
     * many as the key appears in the raw shape.
     */
    private boolean validateIngredientInMatrix(SecretRecipe recipe, char expectedChar, ItemStack[] matrix) {
        String requiredId = recipe.ingredients.get(expectedChar);
        if (requiredId == null) return false;

        int countNeeded = countCharInShape(recipe.shape, expectedChar);
        int countFound = 0;
        for (ItemStack item : matrix) {
            if (item != null && !item.isEmpty() && itemRegistry.matches(item, requiredId)) {
                countFound++;
            }
        }
        
        return countFound >= countNeeded;
    }

    private void parseRecipe(String id, Settings.RecipeSettings.RecipeConfig config) {
        if (!config.enabled()) return;
        if (config.shape().isEmpty() || config.ingredients().isEmpty()) {
            JalnoVia.getInstance().getComponentLogger().warn("<yellow>Skipping secret recipe '{}' due to invalid configuration.</yellow>", id);
            return;
        }
        
        // The result id comes from the recipe id, e.g. "heart-crystal" becomes "heart_crystal", the
        // id CustomItemRegistry registers.
        loadedRecipes.add(new SecretRecipe(id, config.shape(), config.ingredients(), id.replace('-', '_')));
    }

    // Strips blank outer rows and empty outer columns from the recipe shape
    private String[] normalizeShape(List<String> shape) {
        List<String> trimmed = new ArrayList<>(shape);
        while (!trimmed.isEmpty() && trimmed.getFirst().isBlank()) trimmed.removeFirst();
        while (!trimmed.isEmpty() && trimmed.getLast().isBlank()) trimmed.removeLast();

        if (!trimmed.isEmpty()) {
            // Shorter rows are padded with empty cells to the widest row.
            int width = trimmed.stream().mapToInt(String::length).max().getAsInt();
            trimmed.replaceAll(s -> s + " ".repeat(width - s.length()));
            boolean changed;
            do {
                changed = false;
                
                boolean firstColEmpty = true;
                for (String row : trimmed) {
                    if (row.charAt(0) != ' ') {
                        firstColEmpty = false;
                    }
                }
                if (firstColEmpty) {
                    // Rows of one character become empty after a trim step.
                    trimmed.replaceAll(s -> s.length() > 1 ? s.substring(1) : "");
                    changed = true;
                }
                
                // Width is taken from the first row after the first column was trimmed; all rows
                // share that length.
                int cols = trimmed.getFirst().length();
                boolean lastColEmpty = true;
                for (String row : trimmed) {
                    if (row.charAt(cols - 1) != ' ') {
                        lastColEmpty = false;
                    }
                }
                if (lastColEmpty) {
                    trimmed.replaceAll(s -> s.length() > 1 ? s.substring(0, s.length() - 1) : "");
                    changed = true;
                }
            } while(changed);
        }
        return trimmed.toArray(String[]::new);
    }

    // Empty slot -> ' ', custom item -> first char of its id, anything else -> '#'
    private char resolveMatrixChar(ItemStack item) {
        // Only the first character of a custom id is used, so ids sharing a first letter give the
        // same character; matchesRecipe checks each cell's item itself.
        if (item == null || item.isEmpty()) return ' ';
        String matchedId = itemRegistry.getCustomId(item);
        return matchedId != null ? matchedId.charAt(0) : '#';
    }

    private int countCharInShape(List<String> shape, char c) {
        int count = 0;
        for (String row : shape) {
            for (char ch : row.toCharArray()) {
                if (ch == c) count++;
            }
        }
        return count;
    }

    private record SecretRecipe(String id, List<String> shape, Map<Character, String> ingredients, String resultId) {}
}
