package com.zenrovel.agillegarcon;

public final class R {
    private R() {}

    public static final class color {
        public static int branco = 0x7f050021;
        public static int cinza = 0x7f050030;

        private color() {}
    }

    public static final class drawable {
        public static int elmemex = 0x7f070078;
        public static int arredondado = 0x7f070079;
        public static int arredondado_alerta = 0x7f07007a;
        public static int arredondado_claro = 0x7f07007b;
        public static int arredondado_danger = 0x7f07007c;
        public static int background_arredondado = 0x7f07007f;
        public static int baseline_add_circle_outline_48 = 0x7f070080;
        public static int baseline_checklist_24 = 0x7f070081;
        public static int baseline_close_32 = 0x7f070082;
        public static int baseline_credit_card_24 = 0x7f070083;
        public static int baseline_delete_outline_24 = 0x7f070084;
        public static int baseline_edit_24 = 0x7f070085;
        public static int baseline_playlist_add_24 = 0x7f070086;
        public static int baseline_refresh_24 = 0x7f070087;
        public static int baseline_refresh_32 = 0x7f070088;
        public static int baseline_remove_circle_outline_48 = 0x7f070089;
        public static int baseline_search_32 = 0x7f07008a;
        public static int baseline_search_48 = 0x7f07008b;
        public static int cartao = 0x7f070094;
        public static int cartaoverde = 0x7f070095;
        public static int edit = 0x7f07009b;
        public static int editar2 = 0x7f07009c;
        public static int ic_launcher_background = 0x7f0700a7;
        public static int ic_launcher_foreground = 0x7f0700a8;
        public static int line_border = 0x7f0700b2;
        public static int mesaamarela = 0x7f0700c8;
        public static int mesaazul = 0x7f0700c9;
        public static int mesaverde = 0x7f0700ca;
        public static int mesavermelha = 0x7f0700cb;
        public static int spinner_background = 0x7f0700ff;

        private drawable() {}
    }

    public static final class id {
        public static int ClInc = 0x7f080004;
        public static int LL = 0x7f080006;
        public static int LLCartao = 0x7f080007;
        public static int LlCartaoPagto = 0x7f080008;
        public static int LlCartaoPedidos = 0x7f080009;
        public static int LlInc = 0x7f08000a;
        public static int LlIp = 0x7f08000b;
        public static int LlPagto = 0x7f08000c;
        public static int LlPedidos = 0x7f08000d;
        public static int LlSenha = 0x7f08000e;
        public static int LlSincronizar = 0x7f08000f;
        public static int LlTopoCombo = 0x7f080010;
        public static int LlTopoConf = 0x7f080011;
        public static int LlTopoGrupo = 0x7f080012;
        public static int LlTopoItem = 0x7f080013;
        public static int LlTopoPizza = 0x7f080014;
        public static int LlTopoProd = 0x7f080015;
        public static int LldescriCombo = 0x7f080016;
        public static int TxTarefaSinc = 0x7f080020;
        public static int bt = 0x7f080078;
        public static int btCartao = 0x7f080079;
        public static int btCartaoConta = 0x7f08007a;
        public static int btCartaoPedidos = 0x7f08007b;
        public static int btComboConfirmar = 0x7f08007c;
        public static int btConferir = 0x7f08007d;
        public static int btConferirProd = 0x7f08007e;
        public static int btConfirmarPizza = 0x7f08007f;
        public static int btContinuarPizza = 0x7f080080;
        public static int btEnviarConf = 0x7f080081;
        public static int btExitPizza = 0x7f080082;
        public static int btImprimir = 0x7f080083;
        public static int btItemConfirmar = 0x7f080084;
        public static int btLimparConf = 0x7f080085;
        public static int btMesa = 0x7f080086;
        public static int btObsConfirmar = 0x7f080087;
        public static int btObsLimpar = 0x7f080088;
        public static int btSairCombo = 0x7f080089;
        public static int btSairProd = 0x7f08008a;
        public static int btSenha = 0x7f08008b;
        public static int btSincronizar = 0x7f08008c;
        public static int imBuscagr = 0x7f080108;
        public static int imCartao = 0x7f080109;
        public static int imCartaoItem = 0x7f08010a;
        public static int imCartaoPagto = 0x7f08010b;
        public static int imCartaoPedidos = 0x7f08010c;
        public static int imEditarConf = 0x7f08010d;
        public static int imExcluirConf = 0x7f08010e;
        public static int imItem = 0x7f08010f;
        public static int imMais = 0x7f080110;
        public static int imMaisCb = 0x7f080111;
        public static int imMaisConf = 0x7f080112;
        public static int imMenos = 0x7f080113;
        public static int imMenosCb = 0x7f080114;
        public static int imMenosConf = 0x7f080115;
        public static int imMesa = 0x7f080116;
        public static int imProdItem = 0x7f080117;
        public static int imRefreshCartao = 0x7f080118;
        public static int imSairCartao = 0x7f080119;
        public static int imSairCombo = 0x7f08011a;
        public static int imSairConf = 0x7f08011b;
        public static int imSairConta = 0x7f08011c;
        public static int imSairGrupo = 0x7f08011d;
        public static int imSairItem = 0x7f08011e;
        public static int imSairObs = 0x7f08011f;
        public static int imSairPizza = 0x7f080120;
        public static int imSairProd = 0x7f080121;
        public static int imSincronizar = 0x7f080122;
        public static int include = 0x7f080125;
        public static int llCartaoItem = 0x7f080139;
        public static int llGrupoItem = 0x7f08013a;
        public static int llItemItem = 0x7f08013b;
        public static int llPizzaEscolherItem = 0x7f08013c;
        public static int llPizzaEscolhidaItem = 0x7f08013d;
        public static int llProdItem = 0x7f08013e;
        public static int main = 0x7f080140;
        public static int mainProd = 0x7f080141;
        public static int pbStart = 0x7f0801ac;
        public static int rvCartao = 0x7f0801c0;
        public static int rvCombo = 0x7f0801c1;
        public static int rvConf = 0x7f0801c2;
        public static int rvConta = 0x7f0801c3;
        public static int rvGrupo = 0x7f0801c4;
        public static int rvMain = 0x7f0801c5;
        public static int rvObs = 0x7f0801c6;
        public static int rvPizzaEscolher = 0x7f0801c7;
        public static int rvPizzaEscolhida = 0x7f0801c8;
        public static int rvProduto = 0x7f0801c9;
        public static int spinnerQtd = 0x7f0801f2;
        public static int spinnerTamanho = 0x7f0801f3;
        public static int textView5 = 0x7f080220;
        public static int tvDescriEscolherItem = 0x7f08023d;
        public static int tvDescriEscolhidaItem = 0x7f08023e;
        public static int tvDescriItem = 0x7f08023f;
        public static int tvDescriObs = 0x7f080240;
        public static int tvGarcon = 0x7f080241;
        public static int txBuscagr = 0x7f080242;
        public static int txCartao = 0x7f080243;
        public static int txCartaoItem = 0x7f080244;
        public static int txComboTit = 0x7f080245;
        public static int txCouvert = 0x7f080246;
        public static int txDesconto = 0x7f080247;
        public static int txDescriConf = 0x7f080248;
        public static int txDescriConta = 0x7f080249;
        public static int txDescriItem = 0x7f08024a;
        public static int txDescriObs = 0x7f08024b;
        public static int txDescriProdItem = 0x7f08024c;
        public static int txDescricomboItem = 0x7f08024d;
        public static int txDsCombo = 0x7f08024e;
        public static int txGruTotal = 0x7f08024f;
        public static int txInstCombo = 0x7f080250;
        public static int txIp = 0x7f080251;
        public static int txItemTit = 0x7f080252;
        public static int txObrigCombo = 0x7f080253;
        public static int txObs = 0x7f080254;
        public static int txObsConf = 0x7f080255;
        public static int txObsObs = 0x7f080256;
        public static int txObsTit = 0x7f080257;
        public static int txOp = 0x7f080258;
        public static int txPagoConta = 0x7f080259;
        public static int txPizzaTit = 0x7f08025a;
        public static int txProdTit = 0x7f08025b;
        public static int txQtd = 0x7f08025c;
        public static int txQtdComboItem = 0x7f08025d;
        public static int txQtdConf = 0x7f08025e;
        public static int txQtdConta = 0x7f08025f;
        public static int txQtdDig = 0x7f080260;
        public static int txSenha = 0x7f080261;
        public static int txServico = 0x7f080262;
        public static int txSubConta = 0x7f080263;
        public static int txTamanho = 0x7f080264;
        public static int txTopConf = 0x7f080265;
        public static int txTotConta = 0x7f080266;
        public static int txTotalConf = 0x7f080267;
        public static int txValItem = 0x7f080268;
        public static int txValProdItem = 0x7f080269;
        public static int txpedidoConta = 0x7f08026a;
        public static int txtexto = 0x7f08026b;

        private id() {}
    }

    public static final class layout {
        public static int activity_cartao = 0x7f0b001c;
        public static int activity_combo = 0x7f0b001d;
        public static int activity_conferir = 0x7f0b001e;
        public static int activity_conta = 0x7f0b001f;
        public static int activity_grupo = 0x7f0b0020;
        public static int activity_item = 0x7f0b0021;
        public static int activity_main = 0x7f0b0022;
        public static int activity_obs = 0x7f0b0023;
        public static int activity_pizza = 0x7f0b0024;
        public static int activity_produto = 0x7f0b0025;
        public static int item_cartao = 0x7f0b0038;
        public static int item_combo = 0x7f0b0039;
        public static int item_conferir = 0x7f0b003a;
        public static int item_conta = 0x7f0b003b;
        public static int item_grupo = 0x7f0b003c;
        public static int item_item = 0x7f0b003d;
        public static int item_pizza_escolher = 0x7f0b003e;
        public static int item_pizza_escolhida = 0x7f0b003f;
        public static int item_produto = 0x7f0b0040;
        public static int item_spinner_drop = 0x7f0b0041;
        public static int item_spinner_tamanho_pizza = 0x7f0b0042;
        public static int start_ag_inc = 0x7f0b007f;
        public static int start_ag_item = 0x7f0b0080;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f10000b;
        public static int AppThemeWithoutBar = 0x7f10000f;
        public static int AppTheme_AppBarOverlay = 0x7f10000c;
        public static int AppTheme_NoActionBar = 0x7f10000d;
        public static int AppTheme_PopupOverlay = 0x7f10000e;
        public static int SpinnerStyle = 0x7f100198;
        public static int listItem = 0x7f10046c;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {}
    }
}
